/*
 * Holds every arena keyed by its lowercase name, so lookups ignore case while each Arena keeps its
 * original name for config paths. Arenas are rebuilt from the arenas section of the arenas config.
 * A task repeating every 100 ticks (5 seconds) starts the lobby countdown of any waiting arena
 * that has reached min-players.
 */
package ru.caltanex.redandgreen;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ArenaManager {
    private final RedAndGreenPlugin plugin;
    private final Map<String, Arena> arenas = new HashMap<>();

    public ArenaManager(RedAndGreenPlugin plugin) {
        this.plugin = plugin;
        loadArenas();
        startLobbyTask();
    }

    /**
     * Clearing first replaces every Arena with a new one that holds no players and reloads its
     * locations.
     */
    public void loadArenas() {
        arenas.clear();
        FileConfiguration cfg = plugin.getConfigManager().getArenasConfig();
        if (cfg.getConfigurationSection("arenas") != null) {
            for (String key : Objects.requireNonNull(cfg.getConfigurationSection("arenas")).getKeys(false)) {
                arenas.put(key.toLowerCase(), new Arena(plugin, key));
            }
        }
    }

    /**
     * Writing the time key makes the arena's section exist on the next load; its locations stay
     * unset until assigned. Reusing a name replaces the existing Arena.
     */
    public void createArena(String name) {
        arenas.put(name.toLowerCase(), new Arena(plugin, name));
        plugin.getConfigManager().getArenasConfig().set("arenas." + name + ".time", plugin.getConfig().getInt("default-time", 60));
        plugin.getConfigManager().saveArenas();
    }

    public Arena getArena(String name) { return arenas.get(name.toLowerCase()); }
    public Map<String, Arena> getArenas() { return arenas; }

    /**
     * Linear scan; the first arena whose list contains the player wins, and null means the player
     * is in none.
     */
    public Arena getArena(Player p) {
        for (Arena a : arenas.values()) {
            if (a.getPlayers().contains(p)) return a;
        }
        return null;
    }

    private void startLobbyTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                int minPlayers = plugin.getConfig().getInt("min-players", 2);
                for (Arena a : arenas.values()) {
                    // Only WAITING arenas qualify, so an arena already counting down or playing is
                    // skipped.
                    if (a.getState() == Arena.GameState.WAITING && a.getPlayers().size() >= minPlayers) {
                        a.startLobbyCountdown();
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 100);
    }
}
