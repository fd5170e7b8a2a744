// Stand-in for the Bukkit server API.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

    String header;

    public FileConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }
}
