// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.event;

public abstract class Event {
    /**
     * Any event can be cancelled here; in Bukkit only Cancellable events can.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
