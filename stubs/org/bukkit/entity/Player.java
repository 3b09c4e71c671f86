// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

/** A player on the stand-in server; what reaches the player is printed with the player's name. */
public class Player implements Entity, CommandSender {
    private final Server server;
    private final String name;
    private final boolean op;
    private final UUID id = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private double health = 20;
    private boolean online = true;
    private Scoreboard scoreboard = new Scoreboard();

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server; this.name = name; this.op = op; this.location = location;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public PlayerInventory getInventory() { return inventory; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public double getHealth() { return health; }

    /** Only ops hold rag.admin. */
    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { server.show(this, message); }

    /**
     * The three fade timings are ignored and the title is only printed.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.show(this, "title: " + title + " / " + subtitle);
    }

    public void teleport(Location to) {
        location = to.clone();
        server.show(this, "teleported to " + to);
    }

    /** Walks to a place without being told. */
    public void moveTo(Location to) { location = to.clone(); }

    public void setScoreboard(Scoreboard board) {
        scoreboard = board;
        List<String> sidebar = board.getSidebar();
        server.show(this, sidebar.isEmpty() ? "sidebar cleared" : "sidebar: " + String.join(" | ", sidebar));
    }

    /**
     * Location, volume and pitch are ignored; only the sound's name is printed.
     */
    public void playSound(Location loc, Sound sound, float volume, float pitch) { server.show(this, "sound " + sound); }

    /**
     * No range check here, unlike Bukkit, which throws IllegalArgumentException for health below
     * zero or above the maximum.
     */
    public void setHealth(double value) {
        if (value == health) return;
        health = value;
        server.show(this, "health " + health);
        if (health <= 0) server.show(this, "died");
    }

    public void damage(double amount) { server.hurt(this, new EntityDamageEvent(this, amount)); }
}
