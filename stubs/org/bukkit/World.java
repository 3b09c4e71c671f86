// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit;

import org.bukkit.util.Vector;

public class World {
    private final Server server;
    private final String name;

    World(Server server, String name) { this.server = server; this.name = name; }

    public String getName() { return name; }

    /**
     * Only prints here; Bukkit spawns the arrow.
     */
    public void spawnArrow(Location loc, Vector direction, float speed, float spread) {
        server.print(name, String.format("arrow at %.1f %.1f %.1f, spread %.0f", loc.getX(), loc.getY(), loc.getZ(), spread));
    }
}
