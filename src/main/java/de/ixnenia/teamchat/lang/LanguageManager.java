package de.ixnenia.teamchat.lang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Resolves every user-facing string from a per-language MiniMessage YAML file.
 * <p>
 * Languages ship inside the jar under {@code lang/} and are copied out to the
 * plugin's data folder on {@link #reload()}. The active language is chosen by
 * the {@code language} config setting; missing keys fall back to the English
 * file, so an operator may override only a subset.
 */
public final class LanguageManager {

    private static final String[] BUNDLED_LANGUAGES = {"en", "de"};
    private static final String DEFAULT_LANGUAGE = "en";

    private final JavaPlugin plugin;
    private final File langFolder;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    private YamlConfiguration active;
    private YamlConfiguration fallback;

    public LanguageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.langFolder = new File(plugin.getDataFolder(), "lang");
    }

    /**
     * Copies the bundled languages to disk and (re)loads the active language
     * selected by the {@code language} config setting.
     */
    public void reload() {
        saveBundledLanguages();
        // The fallback has to be loaded before the configured language is checked, because every
        // early return below assigns it to active.
        fallback = loadFromJarOrDisk(DEFAULT_LANGUAGE);

        String configured = plugin.getConfig().getString("language", DEFAULT_LANGUAGE);
        if (configured == null || configured.isBlank()) {
            configured = DEFAULT_LANGUAGE;
        }
        // Comparison ignores case, so "EN" or "En" reuses the fallback object instead of reading
        // en.yml a second time.
        if (configured.equalsIgnoreCase(DEFAULT_LANGUAGE)) {
            active = fallback;
            return;
        }

        // The configured value goes straight into the file name, so "fr" resolves to lang/fr.yml
        // inside the data folder.
        File file = new File(langFolder, configured + ".yml");
        if (!file.exists()) {
            plugin.getLogger().warning("Language '" + configured + "' not found, falling back to '"
                    + DEFAULT_LANGUAGE + "'. Create lang/" + configured + ".yml to use it.");
            active = fallback;
            return;
        }
        // A present but unreadable or empty file still becomes the active language; every key then
        // misses and resolves through the fallback.
        active = YamlConfiguration.loadConfiguration(file);
    }

    /** Returns the raw MiniMessage string for {@code key}, or the key itself if it is missing. */
    public String raw(String key) {
        // isString rejects sections and non-string values, so a key that maps to a list or nested
        // block falls through to the next source.
        if (active != null && active.isString(key)) {
            return active.getString(key);
        }
        if (fallback != null && fallback.isString(key)) {
            return fallback.getString(key);
        }
        // Returning the key keeps a missing message visible in chat as its key instead of throwing
        // or printing nothing.
        return key;
    }

    /** Parses the message for {@code key} into a component, applying resolvers. */
    public Component component(String key, TagResolver... resolvers) {
        return miniMessage.deserialize(raw(key), resolvers);
    }

    /** Parses a message prefixed with the global {@code prefix}. */
    public Component prefixed(String key, TagResolver... resolvers) {
        // The prefix gets no resolvers, so placeholder tags in it are not filled in.
        return miniMessage.deserialize(raw("prefix")).append(component(key, resolvers));
    }

    /** Copies the language files shipped inside the jar into the plugin folder. */
    private void saveBundledLanguages() {
        // A failed mkdirs is only logged; saveResource below may then fail, and loading still
        // falls back to the jar copy.
        if (!langFolder.exists() && !langFolder.mkdirs()) {
            plugin.getLogger().warning("Could not create the lang folder at " + langFolder.getPath());
        }
        for (String language : BUNDLED_LANGUAGES) {
            File target = new File(langFolder, language + ".yml");
            // Existing files are never overwritten, which keeps operator edits across reloads.
            if (!target.exists()) {
                plugin.saveResource("lang/" + language + ".yml", false);
            }
        }
    }

    /**
     * Loads a language file, either from disk or from the jar if no on-disk
     * file exists. Returns an empty configuration if neither is present so
     * lookups degrade to returning the key itself.
     */
    private YamlConfiguration loadFromJarOrDisk(String language) {
        File file = new File(langFolder, language + ".yml");
        // The disk copy wins over the jar, so operator edits to en.yml apply to the fallback too.
        if (file.exists()) {
            return YamlConfiguration.loadConfiguration(file);
        }
        try (InputStream in = plugin.getResource("lang/" + language + ".yml")) {
            if (in != null) {
                return YamlConfiguration.loadConfiguration(
                        new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to read bundled language '" + language + "': " + e.getMessage());
        }
        // An empty config makes every lookup miss, so raw returns the key.
        return new YamlConfiguration();
    }
}
