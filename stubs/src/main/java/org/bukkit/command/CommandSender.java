// Stand-in for the Paper server API, not the real one: only what TeamChat calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);

    /** Prints what the sender receives, in MiniMessage form so that colours show. */
    @Override
    default void sendMessage(Component message) {
        System.out.println("[" + getName() + "] " + MiniMessage.miniMessage().serialize(message));
    }
}
