// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.event;

public interface Listener {
}
