package de.ixnenia.teamchat.chat;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Plain in-memory cache of the currently online player names, keyed in lower case. The highlight
 * lookup is a set hit per word.
 */
public final class PlayerNameCache {

    private final Set<String> names = ConcurrentHashMap.newKeySet();

    /** Rebuild from current online players. */
    public void reload() {
        // Cleared then refilled; a lookup between the two steps can miss names that are online.
        names.clear();
        for (Player player : Bukkit.getOnlinePlayers()) {
            names.add(key(player.getName()));
        }
    }

    public void add(Player player) {
        names.add(key(player.getName()));
    }

    public void remove(Player player) {
        // Removal keys by the name as currently reported, matching what add stored.
        names.remove(key(player.getName()));
    }

    /** Exact-match lookup, case-insensitive. Caller is expected to have already stripped surrounding punctuation. */
    public boolean isOnlineName(String token) {
        return !token.isEmpty() && names.contains(key(token));
    }

    private static String key(String name) {
        // ROOT locale keeps lowercasing stable regardless of the server's default locale.
        return name.toLowerCase(Locale.ROOT);
    }
}
