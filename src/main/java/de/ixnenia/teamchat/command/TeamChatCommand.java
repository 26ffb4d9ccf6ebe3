/*
 * Handles /tc for players and the console: every use first needs the base team-chat permission, a
 * lone "toggle" or "reload" argument in any letter case runs that sub-command, and any other
 * arguments become one message for TeamChatService.send. Toggle flips the player's entry in the
 * shared ToggleManager and reports the new state, while reload needs its own permission and calls
 * TeamChat.reloadAll. Each branch returns true after sending its own reply. Tab completion offers
 * the sub-commands that start with the first argument and leaves out reload for senders without
 * its permission.
 */
package de.ixnenia.teamchat.command;

import de.ixnenia.teamchat.TeamChat;
import de.ixnenia.teamchat.chat.TeamChatService;
import de.ixnenia.teamchat.chat.ToggleManager;
import de.ixnenia.teamchat.lang.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * {@code /tc <message>}, {@code /tc toggle} and {@code /tc reload}. Any argument list that is not a
 * single sub-command is sent to the team chat as one message.
 */
public final class TeamChatCommand implements CommandExecutor, TabCompleter {

    public static final String RELOAD_PERMISSION = "teamchat.reload";

    private final TeamChat plugin;
    private final LanguageManager lang;
    private final ToggleManager toggles;
    private final TeamChatService service;

    public TeamChatCommand(TeamChat plugin, LanguageManager lang, ToggleManager toggles, TeamChatService service) {
        this.plugin = plugin;
        this.lang = lang;
        this.toggles = toggles;
        this.service = service;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission(TeamChatService.PERMISSION)) {
            sender.sendMessage(lang.prefixed("no-permission"));
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage(lang.prefixed("usage"));
            return true;
        }
        // A sub-command counts only as the sole argument. "/tc toggle now" therefore gives an
        // empty sub and is sent as the message "toggle now", while "/tc Reload" still reloads.
        String sub = args.length == 1 ? args[0].toLowerCase(Locale.ROOT) : "";
        if (sub.equals("toggle")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(lang.prefixed("players-only"));
                return true;
            }
            // toggle returns the state after the flip, so true selects the "toggle-on" reply.
            sender.sendMessage(lang.prefixed(toggles.toggle(player.getUniqueId()) ? "toggle-on" : "toggle-off"));
            return true;
        }
        if (sub.equals("reload")) {
            if (!sender.hasPermission(RELOAD_PERMISSION)) {
                sender.sendMessage(lang.prefixed("no-permission"));
                return true;
            }
            plugin.reloadAll();
            sender.sendMessage(lang.prefixed("reloaded"));
            return true;
        }
        // Joining with single spaces restores the typed spacing: "hello  team" arrives as hello,
        // "", team and comes back with both spaces.
        service.send(sender, String.join(" ", args));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the first argument completes. Once a space follows "toggle" there are two arguments
        // and the list stays empty.
        if (args.length != 1) return completions;
        String typed = args[0].toLowerCase(Locale.ROOT);
        for (String sub : List.of("toggle", "reload")) {
            // With nothing typed, both entries match, so a sender with the reload permission gets
            // [toggle, reload] and one without it gets [toggle].
            if (sub.startsWith(typed) && (!sub.equals("reload") || sender.hasPermission(RELOAD_PERMISSION))) {
                completions.add(sub);
            }
        }
        return completions;
    }
}
