/*
 * Plugin entry point. onEnable builds the ConfigManager and ArenaManager, binds RagCommand as
 * executor and tab completer of rag, and registers GameListener, and all of them reach both
 * managers through this instance. onDisable stops every arena.
 */
package ru.caltanex.redandgreen;

import java.util.Objects;

import org.bukkit.plugin.java.JavaPlugin;

public class RedAndGreenPlugin extends JavaPlugin {
    private ConfigManager configManager;
    private ArenaManager arenaManager;

    @Override
    public void onEnable() {
        this.configManager = new ConfigManager(this);
        this.arenaManager = new ArenaManager(this);

        RagCommand cmd = new RagCommand(this);
        // getCommand returns null when rag is not declared in plugin.yml, so enabling fails here
        // at once.
        Objects.requireNonNull(getCommand("rag")).setExecutor(cmd);
        Objects.requireNonNull(getCommand("rag")).setTabCompleter(cmd);

        getServer().getPluginManager().registerEvents(new GameListener(this), this);
        getLogger().info("RedAndGreen успешно запущен!");
    }

    @Override
    public void onDisable() {
        // The null check covers a disable after onEnable failed before the ArenaManager was
        // created.
        if (arenaManager != null) {
            for (Arena arena : arenaManager.getArenas().values()) {
                arena.stopGame(true);
            }
        }
        getLogger().info("RedAndGreen выключен.");
    }

    public ConfigManager getConfigManager() { return configManager; }
    public ArenaManager getArenaManager() { return arenaManager; }
}
