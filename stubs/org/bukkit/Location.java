// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }

    /**
     * Worlds are ignored here; Bukkit throws when they differ.
     */
    public double distanceSquared(Location o) {
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    /** Yaw 0 faces +Z, yaw 90 faces -X, pitch 90 faces down. */
    public Vector getDirection() {
        double r = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vector(-Math.sin(r) * Math.cos(p), -Math.sin(p), Math.cos(r) * Math.cos(p));
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public String toString() { return String.format("%s %.1f %.1f %.1f", world.getName(), x, y, z); }
}
