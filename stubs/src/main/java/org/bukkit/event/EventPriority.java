// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.event;

/** Handlers run from the lowest to the highest priority. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
