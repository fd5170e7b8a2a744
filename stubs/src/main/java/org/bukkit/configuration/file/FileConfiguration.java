// Stand-in for the Bukkit server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's FileConfiguration is abstract and leaves the YAML format to YamlConfiguration, while
 * this stub itself saves block-style YAML.
 */
public class FileConfiguration extends ConfigurationSection {

    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() {
        return options;
    }

    // Writes the header as comment lines, then the values as YAML.
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        text.append(new Yaml(dumper).dump(toMap()));
        Files.writeString(file.toPath(), text);
    }
}
