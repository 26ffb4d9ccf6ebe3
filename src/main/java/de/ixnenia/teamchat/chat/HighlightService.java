package de.ixnenia.teamchat.chat;

import de.ixnenia.teamchat.config.Settings;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Tokenises a message and applies the (optional) configured highlight color to tokens that match an online player.
 *
 * <p>All variable text is appended as Component children so Paper's chat renderer cannot reinterpret user
 * input as MiniMessage tags. Highlighting itself is controlled via {@code highlight.enabled}, but mentions are
 * still detected (needed for ping + mod bridge regardless of the visual setting).
 */
public final class HighlightService {

    private final Settings settings;
    private final PlayerNameCache cache;

    public HighlightService(Settings settings, PlayerNameCache cache) {
        this.settings = settings;
        this.cache = cache;
    }

    /** Result of {@link #build(String)} — the styled body and who got mentioned, for pings. */
    public record Result(Component body, Set<Player> mentioned) {}

    public Result build(String message) {
        Set<Player> mentioned = new HashSet<>();

        // Preserve whitespace exactly: words separated by arbitrary runs render the same way the user typed them.
        String[] tokens = message.split(" ", -1);
        TextComponent.Builder builder = Component.text();

        for (int i = 0; i < tokens.length; i++) {
            if (i > 0) builder.append(Component.text(" "));
            String token = tokens[i];
            String bare = stripPunctuation(token);
            // Empty bare tokens, such as pure punctuation, never match because the cache rejects
            // empty strings.
            if (cache.isOnlineName(bare)) {
                // The cache is case-insensitive but getPlayerExact is not, so "notch" highlights
                // without adding a ping target.
                Player target = Bukkit.getPlayerExact(bare);
                if (target != null) mentioned.add(target);
                if (settings.isHighlightEnabled()) {
                    // The original token keeps its punctuation, so "Notch," is colored including
                    // the comma.
                    builder.append(Component.text(token, settings.getHighlightColor()));
                } else {
                    builder.append(Component.text(token));
                }
            } else {
                builder.append(Component.text(token));
            }
        }
        return new Result(builder.build(), mentioned);
    }

    /** Trims non-alphanumeric / non-underscore characters from token edges so {@code Notch,} still matches {@code Notch}. */
    private static String stripPunctuation(String token) {
        int start = 0;
        int end = token.length();
        while (start < end && !isNameChar(token.charAt(start))) start++;
        while (end > start && !isNameChar(token.charAt(end - 1))) end--;
        return token.substring(start, end);
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
