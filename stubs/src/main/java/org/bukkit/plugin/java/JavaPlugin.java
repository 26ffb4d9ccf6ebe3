// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private File dataFolder;
    private String version;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server once it has created the plug-in from its plugin.yml. */
    public void init(Server server, File dataFolder, Map<String, ?> description) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.version = String.valueOf(description.get("version"));
        this.logger = new Logger(String.valueOf(description.get("name")), null) {
            @Override
            public void log(LogRecord record) {
                System.out.println(record.getLevel() + " [" + getName() + "] " + record.getMessage());
            }
        };
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(name -> commands.put(String.valueOf(name), new PluginCommand()));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginMeta getPluginMeta() {
        // The meta in this stub carries only the description's version.
        return () -> version;
    }

    /** The command that plugin.yml declares under that name, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        // An existing file is kept without any message here, whereas Bukkit also keeps it but logs
        // a warning.
        if (target.exists() && !replace) return;
        target.getParentFile().mkdirs();
        try (InputStream in = getResource(path)) {
            // A resource missing from the jar gives a NullPointerException here, unlike Bukkit,
            // which throws IllegalArgumentException.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
