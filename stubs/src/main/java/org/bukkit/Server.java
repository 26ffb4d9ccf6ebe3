// Stand-in for the Paper server, not the real one: it loads one plug-in, keeps the online players and
// reads the console lines that ../shared/DESIGN.md describes from standard input.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, Messenger, BukkitScheduler {

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, PluginMessageListener> incoming = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final JavaPlugin plugin;

    /** Loads the plug-in from its jar or classes folder, with its data folder under {@code base/plugins}, and enables it. */
    public Server(Path pluginPath, File base) throws Exception {
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginPath.toUri().toURL()}, getClass().getClassLoader());
        Map<String, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(base, "plugins/" + description.get("name")), description);
        plugin.onEnable();
    }

    /** Arguments: the plug-in's jar or classes folder, then optionally the folder that holds {@code plugins/}. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(args[0]), new File(args.length > 1 ? args[1] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line)) {
            // each line is handled in the loop's condition
        }
        server.stop();
    }

    /** Handles one console line, then runs the tasks it scheduled; false once the line is {@code stop}. */
    public boolean handle(String line) {
        String[] words = line.split(" ", -1);
        String[] args = Arrays.copyOfRange(words, Math.min(3, words.length), words.length);
        try {
            switch (words[0]) {
                case "join" -> {
                    Player player = new Player(words[1], List.of(Arrays.copyOfRange(words, 2, words.length)));
                    players.put(words[1], player);
                    fire(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    fire(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1]);
                }
                case "chat" -> chat(player(words[1]), line.substring(words[0].length() + words[1].length() + 2));
                case "cmd" -> command(words[2]).execute(sender(words[1]), words[2], args);
                case "tab" -> System.out.println("completions " + command(words[2]).tabComplete(sender(words[1]), words[2], args));
                case "message" -> {
                    PluginMessageListener listener = incoming.get(words[2]);
                    if (listener != null) listener.onPluginMessageReceived(words[2], player(words[1]), HexFormat.of().parseHex(words[3]));
                }
                case "stop" -> {
                    return false;
                }
                default -> System.out.println("Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        }
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        return true;
    }

    public void stop() {
        plugin.onDisable();
    }

    /** The chat event fires off the server's thread; uncancelled, the line goes to every online player. */
    private void chat(Player player, String text) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        Thread thread = new Thread(() -> fire(event));
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (event.isCancelled()) return;
        for (Player online : players.values()) {
            System.out.println("[" + online.getName() + "] <" + player.getName() + "> " + text);
        }
    }

    private void fire(Object event) {
        for (Map.Entry<Method, Listener> handler : handlers) {
            Method method = handler.getKey();
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            if (method.getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                method.invoke(handler.getValue(), event);
            } catch (ReflectiveOperationException e) {
                System.out.println("error: " + e.getCause());
            }
        }
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), () -> "No player " + name);
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private PluginCommand command(String label) {
        return Objects.requireNonNull(plugin.getCommand(label), () -> "Unknown command " + label);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * This stub matches names case-sensitively; Bukkit's getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public Messenger getMessenger() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // This stub finds only public handler methods; Bukkit also registers non-public
        // @EventHandler methods declared on the listener class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(Map.entry(method, listener));
        }
        handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin owner, String channel) {
        outgoing.add(channel);
    }

    @Override
    public void registerIncomingPluginChannel(Plugin owner, String channel, PluginMessageListener listener) {
        // This stub keeps one listener per channel, so a later registration replaces the earlier
        // one; Bukkit keeps every registration.
        incoming.put(channel, listener);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin owner, String channel) {
        // This stub ignores the owner and checks only the channel name; Bukkit checks that this
        // plug-in registered the channel.
        return outgoing.contains(channel);
    }

    @Override
    public void runTask(Plugin owner, Runnable task) {
        // This stub queues the task and runs it right after the current console line, returning
        // nothing. Bukkit runs it on a later server tick and returns a BukkitTask.
        tasks.add(task);
    }
}
