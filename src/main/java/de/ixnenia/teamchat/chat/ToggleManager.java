package de.ixnenia.teamchat.chat;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Players whose team chat toggle is on, so that all their chat goes to the team. Concurrent because
 * the chat listener reads it off the main thread.
 */
public final class ToggleManager {

    private final Set<UUID> toggled = ConcurrentHashMap.newKeySet();

    public boolean isOn(UUID playerId) {
        return toggled.contains(playerId);
    }

    /** Switches the toggle and returns whether it is now on. */
    public boolean toggle(UUID playerId) {
        // remove reports whether the id was in the set, so this one call both tests the toggle and
        // switches it off.
        if (toggled.remove(playerId)) return false;
        toggled.add(playerId);
        return true;
    }

    public void clear(UUID playerId) {
        toggled.remove(playerId);
    }
}
