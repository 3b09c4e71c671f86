// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static void setServer(Server s) { server = s; }
    /**
     * An unknown name makes a world here; Bukkit gives null.
     */
    public static World getWorld(String name) { return server.getWorld(name); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ScoreboardManager getScoreboardManager() { return new ScoreboardManager(); }
}
