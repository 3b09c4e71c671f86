// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks by ticks, 20 a second, as the server advances time; a task given 0 ticks runs on the next one. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    static final class Task {
        final Runnable runnable;
        final long period;
        long due;
        boolean cancelled;

        Task(Runnable runnable, long due, long period) { this.runnable = runnable; this.due = due; this.period = period; }
    }

    Task schedule(Runnable runnable, long delay, long period) {
        Task t = new Task(runnable, now + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { schedule(task, delay, 0); }

    public void tick() {
        now++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.due > now) continue;
            if (t.period > 0) t.due = now + t.period; else t.cancelled = true;
            t.runnable.run();
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
