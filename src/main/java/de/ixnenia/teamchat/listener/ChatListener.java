package de.ixnenia.teamchat.listener;

import de.ixnenia.teamchat.chat.TeamChatService;
import de.ixnenia.teamchat.chat.ToggleManager;
import de.ixnenia.teamchat.config.Settings;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Intercepts player chat to route team messages to the team chat.
 * <p>
 * A message becomes a team message when the sender has team chat toggled on
 * (the whole message is team) or when the message starts with the configured
 * prefix (only the text after the prefix is sent to the team). Any other
 * message is left untouched for normal chat.
 * <p>
 * Team messages are cancelled for normal chat and handed to the team chat
 * service on the main thread.
 */
public final class ChatListener implements Listener {

    private final Plugin plugin;
    private final Settings settings;
    private final ToggleManager toggles;
    private final TeamChatService service;

    public ChatListener(Plugin plugin, Settings settings, ToggleManager toggles, TeamChatService service) {
        this.plugin = plugin;
        this.settings = settings;
        this.toggles = toggles;
        this.service = service;
    }

    /**
     * ignoreCancelled skips messages that another listener has already cancelled.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // Players without teamchat.use always chat normally, even when their toggle is on.
        if (!player.hasPermission(TeamChatService.PERMISSION)) {
            return;
        }

        // Converting to plain text drops formatting from the chat component, so only the text and
        // the prefix check on that text carry over.
        String content = PlainTextComponentSerializer.plainText().serialize(event.message());
        String prefix = settings.getPrefix();
        String teamMessage = null;
        // Toggle mode takes precedence, so a toggled player typing the prefix sends it as part of
        // the message.
        if (toggles.isOn(player.getUniqueId())) {
            // Toggle mode: the entire message goes to the team chat.
            teamMessage = content;
        } else if (!prefix.isEmpty() && content.startsWith(prefix)) {
            // Prefix mode: only the text after the prefix goes to the team.
            teamMessage = content.substring(prefix.length());
        }
        if (teamMessage == null) {
            return;
        }

        // Keep the message out of normal chat and dispatch the team message
        // from the main thread.
        event.setCancelled(true);
        final String toSend = teamMessage;
        // AsyncChatEvent fires off the main thread, so sending is scheduled as a task on the main
        // thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> service.send(player, toSend));
    }
}
