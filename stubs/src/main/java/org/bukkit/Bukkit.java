// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server running) {
        server = running;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /** Case-sensitive, like the real server. */
    public static Player getPlayerExact(String name) {
        // Case matters here, unlike Bukkit.
        return server.getPlayerExact(name);
    }
}
