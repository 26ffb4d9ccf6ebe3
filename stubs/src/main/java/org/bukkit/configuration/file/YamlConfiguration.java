// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Non-map YAML yields empty silently; Bukkit logs an error.
        if (new Yaml().load(reader) instanceof java.util.Map<?, ?> map) config.root = map;
        return config;
    }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException | RuntimeException e) {
            if (file.exists()) System.out.println("SEVERE Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }
}
