// Stand-in for the Bukkit server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    // Called by the server before onEnable.
    public void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public abstract void onEnable();

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // Unlike Bukkit, the bundled config.yml is not set as defaults, so a key missing from
            // the data folder's file yields the caller's default.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    // Copies the plug-in's own config.yml into the data folder, unless one is there.
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        try {
            if (!file.exists()) {
                dataFolder.mkdirs();
                Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }
}
