/*
 * Keeps bans in the YAML file bans.yml in the plugin's data folder, one section per player UUID
 * under "bans" with a "message" and an "expires" time in milliseconds, where 0 means the ban never
 * ends. The constructor loads the file once, and every method then reads and edits that in-memory
 * copy. Each change is written straight back to the file: adding a ban, removing one, or dropping
 * an expired entry that a lookup runs into. A failed save is only logged, so memory and file can
 * differ until the next successful save.
 */
package com.github.renvavex.mybans;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class FileBanDatabase implements IBanDatabase {
    
    FileConfiguration config;
    MyBans plugin;
	
	public FileBanDatabase(MyBans plugin) {
	    this.plugin = plugin;
	    
	    // A missing file gives an empty configuration, so the first start works without bans.yml.
	    config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "bans.yml"));
	    
	    config.options().header("MyBans File Ban Database");
	    
	    // Make sure we've got the main ban section!
	    if (!config.contains("bans")) {
	        // Every method below dereferences the "bans" section without a null check, so it must
	        // exist. It lives only in memory until the first save.
	        config.createSection("bans");
	    }
	}
	
	@Override
	public boolean IsPlayerCurrentlyBanned(UUID uuid) {
	    ConfigurationSection player = config.getConfigurationSection("bans").getConfigurationSection(uuid.toString());
	    if (player != null) {
	        // A missing or 0 "expires" means a permanent ban. Otherwise it is compared with the
	        // current time: with expires 1000 and now 2000 the ban is over, the entry is deleted
	        // and false is returned.
	        long expires = player.getLong("expires", 0);
	        if (expires == 0) {
	            return true;
	        }
	        
	        if (expires > System.currentTimeMillis()) {
	            return true;
	        } else {
	            // Clean up old entry!
	            config.getConfigurationSection("bans").set(uuid.toString(), null);
	            try {
	                config.save(new File(plugin.getDataFolder(), "bans.yml"));
	            } catch (IOException ex) {
	                plugin.getLogger().log(Level.WARNING, "Failed to save bans.yml while removing temporary ban entry", ex);
	            }
	        }
	    }
	    
	    return false;
	}

	@Override
	public BanDetails GetPlayerBanDetails(UUID uuid) {
	    return null;
	}

    @Override
    public String GetPlayerBanReason(UUID uuid) {
        // Uses the same expiry rules as IsPlayerCurrentlyBanned, so a reason is returned only
        // while the player is banned. The default text differs for permanent and temporary bans.
        ConfigurationSection player = config.getConfigurationSection("bans").getConfigurationSection(uuid.toString());
        if (player != null) {
            long expires = player.getLong("expires", 0);
            if (expires == 0) {
                return player.getString("message", "You have been banned!");
            }
            
            if (expires > System.currentTimeMillis()) {
                return player.getString("message", "You have been temporarily banned!");
            } else {
                // Clean up old entry!
                config.getConfigurationSection("bans").set(uuid.toString(), null);
                try {
                    config.save(new File(plugin.getDataFolder(), "bans.yml"));
                } catch (IOException ex) {
                    plugin.getLogger().log(Level.WARNING, "Failed to save bans.yml while removing temporary ban entry", ex);
                }
            }
        }
        
        // Reached when there is no entry or the entry has just expired.
        return "An error has occured. Please try again later.";
    }

	@Override
	public void BanPlayer(UUID uuid, String name, String reason, Player banner, long expires) {
	    // createSection replaces any earlier section for this UUID, so a new ban overwrites the
	    // previous one. The name and banner are not stored.
	    ConfigurationSection player = config.getConfigurationSection("bans").createSection(uuid.toString());
	    player.set("message", reason);
	    player.set("expires", expires);
	    
        try {
            config.save(new File(plugin.getDataFolder(), "bans.yml"));
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to save bans.yml while adding ban entry", ex);
        }
	}

	@Override
	public void UnbanPlayer(UUID uuid) {
	    // Setting the key to null deletes the section. The file is saved even if no entry existed.
	    config.getConfigurationSection("bans").set(uuid.toString(), null);
        try {
            config.save(new File(plugin.getDataFolder(), "bans.yml"));
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to save bans.yml while removing ban entry", ex);
        }
	}

}
