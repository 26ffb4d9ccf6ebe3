// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();

    Logger getLogger();
}
