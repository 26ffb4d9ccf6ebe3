/*
 * Bukkit plugin entry point that builds one instance of each collaborator in dependency order
 * during onEnable and hands the same objects to the command and event listeners. Settings, the
 * name cache and the language manager are shared by reference, so reloadAll refreshes them in
 * place and every holder sees the new values without being rebuilt. The bridge registers its
 * channels before the chat service that uses it is created.
 */
package de.ixnenia.teamchat;

import de.ixnenia.teamchat.bridge.ModBridge;
import de.ixnenia.teamchat.chat.HighlightService;
import de.ixnenia.teamchat.chat.PlayerNameCache;
import de.ixnenia.teamchat.chat.TeamChatService;
import de.ixnenia.teamchat.chat.ToggleManager;
import de.ixnenia.teamchat.command.TeamChatCommand;
import de.ixnenia.teamchat.config.Settings;
import de.ixnenia.teamchat.lang.LanguageManager;
import de.ixnenia.teamchat.listener.ChatListener;
import de.ixnenia.teamchat.listener.ConnectionListener;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Composition root and lifecycle owner. Wires the collaborators once and registers them.
 */
public final class TeamChat extends JavaPlugin {

    private Settings settings;
    private LanguageManager languageManager;
    private ToggleManager toggleManager;
    private PlayerNameCache nameCache;
    private ModBridge modBridge;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists on disk, so the getConfig call below
        // reads either the user's file or the defaults.
        saveDefaultConfig();

        this.settings = new Settings();
        settings.load(getConfig());

        this.languageManager = new LanguageManager(this);
        languageManager.reload();

        this.toggleManager = new ToggleManager();
        this.nameCache = new PlayerNameCache();
        // Seeds the cache from players already online, which matters when the plugin is enabled on
        // a running server.
        nameCache.reload();

        HighlightService highlightService = new HighlightService(settings, nameCache);
        this.modBridge = new ModBridge(this, settings);
        modBridge.register();

        TeamChatService teamChatService = new TeamChatService(settings, languageManager, highlightService, modBridge);

        TeamChatCommand command = new TeamChatCommand(this, languageManager, toggleManager, teamChatService);
        PluginCommand tc = getCommand("tc");
        // getCommand yields null when the command is not declared in plugin.yml, so the executor
        // cannot be attached.
        if (tc != null) {
            tc.setExecutor(command);
            tc.setTabCompleter(command);
        } else {
            getLogger().severe("Command 'tc' is missing from plugin.yml — /tc will not work.");
        }

        getServer().getPluginManager().registerEvents(new ChatListener(this, settings, toggleManager, teamChatService), this);
        getServer().getPluginManager().registerEvents(new ConnectionListener(nameCache, toggleManager, modBridge), this);

        getLogger().info(languageManager.raw("plugin-enabled").replace("%version%", getPluginMeta().getVersion()));
    }

    @Override
    public void onDisable() {
        // Guards the case where onEnable stopped before the language manager was assigned.
        if (languageManager != null) {
            getLogger().info(languageManager.raw("plugin-disabled"));
        }
    }

    /** Re-read config.yml, language and the name cache in one go. */
    public void reloadAll() {
        reloadConfig();
        // Loads into the existing Settings object rather than a new one, because the service,
        // bridge and highlighter keep references to it.
        settings.load(getConfig());
        languageManager.reload();
        nameCache.reload();
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }
}
