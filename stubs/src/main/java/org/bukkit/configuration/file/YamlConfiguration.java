// Stand-in for the Bukkit API: a configuration read from YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<?, ?> map) {
        super(map);
    }

    /** Reads YAML; a file that cannot be read as a map gives an empty configuration, as in Bukkit. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        try {
            Object root = new Yaml().load(reader);
            // A non-map top level goes unlogged here, while Bukkit logs it.
            return new YamlConfiguration(root instanceof Map ? (Map<?, ?>) root : Map.of());
        } catch (YAMLException e) {
            Bukkit.getLogger().severe("Cannot load configuration: " + e.getMessage());
            return new YamlConfiguration(Map.of());
        }
    }
}
