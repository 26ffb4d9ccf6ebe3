// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HexFormat;
import java.util.UUID;

import net.kyori.adventure.sound.Sound;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/** An online player holding exactly the permissions given when joining. */
public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final Collection<String> permissions;

    public Player(String name, Collection<String> permissions) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean hasPermission(String permission) {
        // This stub counts only the names given at join; Bukkit also grants a permission through
        // its declared default, such as true or operators only.
        return permissions.contains(permission);
    }

    @Override
    public void playSound(Sound sound) {
        System.out.println("[" + name + "] sound " + sound.name().asString() + " " + sound.volume() + " " + sound.pitch());
    }

    public void sendPluginMessage(Plugin plugin, String channel, byte[] message) {
        if (!plugin.getServer().getMessenger().isOutgoingChannelRegistered(plugin, channel)) {
            throw new IllegalArgumentException("Channel " + channel + " is not registered");
        }
        System.out.println("[" + name + "] " + channel + " " + HexFormat.of().formatHex(message));
    }
}
