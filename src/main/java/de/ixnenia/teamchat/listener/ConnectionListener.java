package de.ixnenia.teamchat.listener;

import de.ixnenia.teamchat.bridge.ModBridge;
import de.ixnenia.teamchat.chat.PlayerNameCache;
import de.ixnenia.teamchat.chat.ToggleManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Tracks per-player state: adds joining players to the name cache and, on
 * quit, removes them from the name cache, the toggle map and the mod bridge.
 */
public final class ConnectionListener implements Listener {

    private final PlayerNameCache nameCache;
    private final ToggleManager toggles;
    private final ModBridge bridge;

    public ConnectionListener(PlayerNameCache nameCache, ToggleManager toggles, ModBridge bridge) {
        this.nameCache = nameCache;
        this.toggles = toggles;
        this.bridge = bridge;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The name cache gets every joining player, whatever their permissions.
        nameCache.add(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        nameCache.remove(event.getPlayer());
        // Clearing on quit means the team chat toggle does not persist across reconnects.
        toggles.clear(event.getPlayer().getUniqueId());
        bridge.remove(event.getPlayer().getUniqueId());
    }
}
