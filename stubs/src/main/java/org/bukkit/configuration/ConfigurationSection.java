// Stand-in for the Bukkit server API.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

// Nested values; a path such as "mysql.hostname" walks down through the sections.
public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
        return section == null ? null : section.get(path.substring(dot + 1));
    }

    /**
     * The whole path is stored as one key without walking the dots, so get("a.b") misses a value
     * set under "a.b"; Bukkit's set creates the nested sections.
     */
    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    // Takes the maps YAML was read into, nested maps becoming sections.
    protected void load(Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                createSection(key.toString()).load(child);
            } else {
                values.put(key.toString(), value);
            }
        });
    }

    // The values as plain nested maps, for YAML to write.
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}
