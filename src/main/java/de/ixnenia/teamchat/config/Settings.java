/*
 * Copies config.yml values into fields, falling back to a built-in default for each missing key.
 * Color and sound strings go through parse helpers that return gold or the default pling instead
 * of failing. Each load call overwrites every field, so calling it again fully replaces the
 * previous values, and getters read whatever the last load stored.
 */
package de.ixnenia.teamchat.config;

import java.util.Locale;
import java.util.Objects;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Plain value bag for everything in the plugin's {@code config.yml}, except the user-facing text which
 * lives in the language files. Reload-safe: {@link #load(org.bukkit.configuration.file.FileConfiguration)}
 * can be called any number of times.
 */
public final class Settings {

    /**
     * Serves both as the config default for ping.sound and as the fallback when the configured key
     * cannot be parsed.
     */
    private static final Key DEFAULT_PING_SOUND = Key.key("minecraft:block.note_block.pling");

    private String prefix;

    private boolean highlightEnabled;
    private TextColor highlightColor;

    private boolean pingEnabled;
    private Key pingSound;
    private float pingVolume;
    private float pingPitch;

    private boolean bridgeEnabled;
    private boolean bridgeSuppressChat;
    private boolean bridgeDebug;

    public void load(FileConfiguration config) {
        // A null lookup result becomes an empty string, so getPrefix never returns null.
        this.prefix = Objects.requireNonNullElse(config.getString("prefix-char", "@"), "");

        this.highlightEnabled = config.getBoolean("highlight.enabled", true);
        this.highlightColor = parseColor(config.getString("highlight.color", "gold"));

        this.pingEnabled = config.getBoolean("ping.enabled", true);
        this.pingSound = parseKey(config.getString("ping.sound", DEFAULT_PING_SOUND.asString()));
        // Config numbers are read as doubles and narrowed to float, the type Adventure's Sound
        // factory takes.
        this.pingVolume = (float) config.getDouble("ping.volume", 1.0);
        this.pingPitch = (float) config.getDouble("ping.pitch", 1.2);

        this.bridgeEnabled = config.getBoolean("bridge.enabled", true);
        this.bridgeSuppressChat = config.getBoolean("bridge.suppress-chat-for-mod-users", true);
        this.bridgeDebug = config.getBoolean("bridge.debug-log", false);
    }

    public String getPrefix() { return prefix; }
    public boolean isHighlightEnabled() { return highlightEnabled; }
    public TextColor getHighlightColor() { return highlightColor; }
    public boolean isPingEnabled() { return pingEnabled; }
    public Key getPingSound() { return pingSound; }
    public float getPingVolume() { return pingVolume; }
    public float getPingPitch() { return pingPitch; }
    public boolean isBridgeEnabled() { return bridgeEnabled; }
    public boolean isBridgeSuppressChat() { return bridgeSuppressChat; }
    public boolean isBridgeDebug() { return bridgeDebug; }

    /**
     * Given "#ff8800", this returns that hex color, and an unparseable hex returns gold. Given
     * "<red>", the brackets are stripped and "red" resolves to NamedTextColor.RED. An unknown name
     * such as "purple" returns gold.
     */
    private static TextColor parseColor(String value) {
        if (value == null || value.isBlank()) return NamedTextColor.GOLD;
        String s = value.trim();
        if (s.startsWith("#")) {
            TextColor hex = TextColor.fromHexString(s);
            return hex != null ? hex : NamedTextColor.GOLD;
        }
        s = s.replace("<", "").replace(">", "").toLowerCase(Locale.ROOT);
        NamedTextColor named = NamedTextColor.NAMES.value(s);
        return named != null ? named : NamedTextColor.GOLD;
    }

    /**
     * An invalid key such as "Block Pling" (uppercase and space) makes Key.key throw, and a null
     * value fails at trim. The catch turns both into the default pling sound.
     */
    private static Key parseKey(String value) {
        try {
            return Key.key(value.trim());
        } catch (Exception e) {
            return DEFAULT_PING_SOUND;
        }
    }
}
