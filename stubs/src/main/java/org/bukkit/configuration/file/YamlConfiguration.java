// Stand-in for the Bukkit server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    // A missing file gives an empty configuration.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Map<?, ?> values = new Yaml().load(reader);
                if (values != null) {
                    config.load(values);
                }
            } catch (IOException ex) {
                // Bukkit's loadConfiguration logs load errors and returns the empty configuration;
                // here they are thrown.
                throw new UncheckedIOException(ex);
            }
        }
        return config;
    }
}
