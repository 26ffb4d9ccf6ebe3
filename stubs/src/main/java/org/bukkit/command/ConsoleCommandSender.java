// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.command;

/** The server console: it holds every permission. */
public class ConsoleCommandSender implements CommandSender {

    @Override
    public String getName() {
        return "console";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
