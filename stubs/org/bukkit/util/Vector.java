// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vector setY(double y) { this.y = y; return this; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }

    public Vector normalize() {
        double len = Math.sqrt(lengthSquared());
        x /= len; y /= len; z /= len;
        return this;
    }
}
