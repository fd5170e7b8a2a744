/*
 * Sets the plug-in up on enable: it picks one ban store from config, then gives it to the login
 * listener directly and to the three commands through this plug-in's database field, which they
 * read on each command.
 */
package com.github.renvavex.mybans;

import org.bukkit.plugin.java.JavaPlugin;

public class MyBans extends JavaPlugin {

    IBanDatabase database;

    @Override
    public void onEnable() {
        // Leaves an existing config.yml as it is.
        saveDefaultConfig();
        
        // "storage" picks the ban store: bans.yml unless it says mysql.
        if (getConfig().getString("storage", "file").equalsIgnoreCase("mysql")) {
            database = new MySQLBanDatabase(this);
        } else {
            database = new FileBanDatabase(this);
        }
        
        getServer().getPluginManager().registerEvents(new LoginListener(database), this);
        
        BanCommands commands = new BanCommands(this);
        getCommand("ban").setExecutor(commands);
        getCommand("tempban").setExecutor(commands);
        getCommand("unban").setExecutor(commands);
    }

}
