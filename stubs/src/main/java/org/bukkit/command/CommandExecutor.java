// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
