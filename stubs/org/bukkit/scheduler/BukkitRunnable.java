// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitScheduler.Task task;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) { task = Bukkit.getScheduler().schedule(this, delay, period); }
    public void runTaskLater(JavaPlugin plugin, long delay) { task = Bukkit.getScheduler().schedule(this, delay, 0); }

    /**
     * A never-scheduled cancel does nothing; Bukkit throws IllegalStateException.
     */
    public void cancel() { if (task != null) task.cancelled = true; }
}
