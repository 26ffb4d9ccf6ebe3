package de.ixnenia.teamchat.chat;

import de.ixnenia.teamchat.bridge.ModBridge;
import de.ixnenia.teamchat.config.Settings;
import de.ixnenia.teamchat.lang.LanguageManager;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

/**
 * The chat-broadcast pipeline. Builds one Component, fans it out to every online player with the right
 * permission, routes mod users through the bridge, and plays the ping at the end.
 */
public final class TeamChatService {

    public static final String PERMISSION = "teamchat.use";

    private final Settings settings;
    private final LanguageManager lang;
    private final HighlightService highlight;
    private final ModBridge bridge;

    public TeamChatService(Settings settings, LanguageManager lang, HighlightService highlight, ModBridge bridge) {
        this.settings = settings;
        this.lang = lang;
        this.highlight = highlight;
        this.bridge = bridge;
    }

    /**
     * Send {@code rawMessage} from {@code sender} into team chat. Empty/whitespace-only input is a no-op.
     */
    public void send(CommandSender sender, String rawMessage) {
        if (rawMessage == null) return;
        // strip removes Unicode whitespace too, so inputs of only such characters are dropped.
        String message = rawMessage.strip();
        if (message.isEmpty()) return;

        // Any non-player sender, including command blocks, is shown under the console name.
        String senderName = sender instanceof Player player ? player.getName() : lang.raw("console-name");

        HighlightService.Result result = highlight.build(message);
        Component formatted = lang.component(
                "format",
                Placeholder.unparsed("player", senderName),
                Placeholder.component("message", result.body())
        );

        boolean bridgeOn = settings.isBridgeEnabled();
        boolean suppressForMod = settings.isBridgeSuppressChat();

        for (Player recipient : Bukkit.getOnlinePlayers()) {
            if (!recipient.hasPermission(PERMISSION)) continue;

            // Checking bridgeOn here avoids bridge lookups when it is disabled; sendChat would
            // still no-op.
            boolean modUser = bridgeOn && bridge.isModUser(recipient.getUniqueId());
            if (modUser) {
                // The mod receives the body only, without the formatted prefix and name wrapper.
                bridge.sendChat(recipient, senderName, result.body());
                // Suppression applies only after the bridge send, so a mod user never receives
                // both with suppression on.
                if (suppressForMod) continue;
                recipient.sendMessage(formatted);
            } else {
                recipient.sendMessage(formatted);
            }
        }

        // Echo for console (sender of a command run from the server console is not in getOnlinePlayers()).
        if (sender instanceof ConsoleCommandSender) {
            // Only the console gets an echo; other non-player senders see nothing back.
            sender.sendMessage(formatted);
        }

        playPings(result);
    }

    /**
     * Plays the configured ping sound to every mentioned player that holds the team chat permission.
     */
    private void playPings(HighlightService.Result result) {
        // Mentions are gathered even when highlighting is off, so pings follow ping.enabled alone.
        if (!settings.isPingEnabled() || result.mentioned().isEmpty()) return;
        Sound sound = Sound.sound(settings.getPingSound(), Sound.Source.MASTER, settings.getPingVolume(), settings.getPingPitch());
        for (Player mentioned : result.mentioned()) {
            // Mentioned players lacking the permission did not see the message and get no sound.
            if (!mentioned.hasPermission(PERMISSION)) continue;
            mentioned.playSound(sound);
        }
    }
}
