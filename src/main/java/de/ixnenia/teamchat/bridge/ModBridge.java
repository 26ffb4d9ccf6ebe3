package de.ixnenia.teamchat.bridge;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import de.ixnenia.teamchat.chat.TeamChatService;
import de.ixnenia.teamchat.config.Settings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;

/**
 * Serverside plumbing for the companion client mod. Keeps a Set of mod-handshaked players, sends
 * {@code teamchat:chat} payloads with the JSON-serialized component, and looks up mod status for
 * suppress-echo decisions. Holds zero state about the overlay itself.
 */
public final class ModBridge implements PluginMessageListener {

    public static final String CHANNEL_CHAT = "teamchat:chat";
    public static final String CHANNEL_HELLO = "teamchat:hello";
    public static final int PROTOCOL_VERSION = 1;

    private final Plugin plugin;
    private final Settings settings;
    /**
     * Concurrent set because plugin messages and quit handling may touch it from different
     * threads.
     */
    private final Set<UUID> modUsers = ConcurrentHashMap.newKeySet();

    public ModBridge(Plugin plugin, Settings settings) {
        this.plugin = plugin;
        this.settings = settings;
    }

    /** Register both sides of the channel. Call from {@code onEnable}. */
    public void register() {
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL_CHAT);
        plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, CHANNEL_HELLO, this);
    }

    public boolean isModUser(UUID playerId) {
        return modUsers.contains(playerId);
    }

    public void remove(UUID playerId) {
        modUsers.remove(playerId);
    }

    /** Send a chat payload to {@code recipient}; silently no-ops if the bridge is off or they lack the permission. */
    public void sendChat(Player recipient, String senderName, Component message) {
        if (!settings.isBridgeEnabled()) return;
        // Permission gate is checked again here so the bridge can never deliver a non-team-chat message
        // even if the calling code forgets to filter.
        if (!recipient.hasPermission(TeamChatService.PERMISSION)) return;

        String json = GsonComponentSerializer.gson().serialize(message);

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // Payload layout is int version, then UTF sender, then UTF JSON; the client must read in
        // this order.
        out.writeInt(PROTOCOL_VERSION);
        // writeUTF uses modified UTF-8 with a 2-byte length, so strings whose encoding exceeds
        // 65535 bytes make this throw.
        out.writeUTF(senderName);
        out.writeUTF(json);

        recipient.sendPluginMessage(plugin, CHANNEL_CHAT, out.toByteArray());

        if (settings.isBridgeDebug()) {
            plugin.getLogger().info("[bridge] -> " + recipient.getName() + " (" + senderName + "): " + json);
        }
    }

    @Override
    public void onPluginMessageReceived(@NotNull String channel, @NotNull Player player, byte @NotNull [] message) {
        // Ignores any other channel even if registered to this listener later.
        if (!CHANNEL_HELLO.equals(channel)) return;
        if (!settings.isBridgeEnabled()) return;

        int version;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            // Only the leading int is read; any trailing bytes in the handshake are ignored.
            version = in.readInt();
        } catch (Exception e) {
            plugin.getLogger().warning("[bridge] Malformed handshake from " + player.getName() + ": " + e.getMessage());
            return;
        }

        // A mismatched version is still accepted as a mod user, so chat is sent and may be
        // suppressed for them.
        modUsers.add(player.getUniqueId());
        plugin.getLogger().info("[bridge] Mod handshake from " + player.getName() + " (protocol v" + version + ").");

        if (version != PROTOCOL_VERSION) {
            plugin.getLogger().warning("[bridge] " + player.getName()
                    + " uses protocol v" + version + " but the plugin speaks v" + PROTOCOL_VERSION + " — overlay may not work correctly.");
        }
    }
}
