// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the server's thread on the next tick. */
    void runTask(Plugin plugin, Runnable task);
}
