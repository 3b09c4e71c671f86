/*
 * Keeps the plugin's two YAML stores: config.yml through the plugin's own config handling, and
 * arenas.yml in a FileConfiguration that callers read and change through getArenasConfig and then
 * write with saveArenas. A location is stored as six keys (world, x, y, z, yaw, pitch) under one
 * path and rebuilt from them. reloadConfigs swaps in a new arenas object, so callers must fetch it
 * again rather than keep an old reference.
 */
package ru.caltanex.redandgreen;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * config.yml holds the settings and messages, arenas.yml the lobby, the return point and every
 * arena; both live in the plugin's data folder.
 */
public class ConfigManager {
    private final RedAndGreenPlugin plugin;
    private final File arenasFile;
    private FileConfiguration arenasConfig;

    public ConfigManager(RedAndGreenPlugin plugin) {
        this.plugin = plugin;
        plugin.saveDefaultConfig();
        this.arenasFile = new File(plugin.getDataFolder(), "arenas.yml");
        // A file that does not exist yet loads as an empty configuration.
        this.arenasConfig = YamlConfiguration.loadConfiguration(arenasFile);
        // Saving that empty configuration creates arenas.yml on the first start.
        if (!arenasFile.exists()) saveArenas();
    }

    public FileConfiguration getArenasConfig() { return arenasConfig; }

    public void saveArenas() {
        try {
            arenasConfig.save(arenasFile);
        } catch (IOException e) {
            // A failed write is only logged; the values in memory stay as they were.
            plugin.getLogger().severe("Не удалось сохранить arenas.yml: " + e.getMessage());
        }
    }

    public void reloadConfigs() {
        plugin.reloadConfig();
        arenasConfig = YamlConfiguration.loadConfiguration(arenasFile);
    }

    public void setLocation(String path, Location loc, FileConfiguration cfg) {
        // The location must have a world, or getName fails here.
        cfg.set(path + ".world", loc.getWorld().getName());
        cfg.set(path + ".x", loc.getX());
        cfg.set(path + ".y", loc.getY());
        cfg.set(path + ".z", loc.getZ());
        cfg.set(path + ".yaw", loc.getYaw());
        cfg.set(path + ".pitch", loc.getPitch());
    }

    /** Null when no point is kept under path. */
    public Location getLocation(String path, FileConfiguration cfg) {
        String world = cfg.getString(path + ".world", null);
        // The world key alone decides whether a point exists; missing coordinates then read as 0.
        if (world == null) return null;
        // The name is resolved through Bukkit.getWorld, and a name that gives no world is not
        // checked here.
        return new Location(Bukkit.getWorld(world), cfg.getDouble(path + ".x", 0), cfg.getDouble(path + ".y", 0),
                cfg.getDouble(path + ".z", 0), (float) cfg.getDouble(path + ".yaw", 0), (float) cfg.getDouble(path + ".pitch", 0));
    }

    public String getMsg(String key) {
        // A missing message gives back the key itself.
        return plugin.getConfig().getString("messages." + key, key);
    }
}
