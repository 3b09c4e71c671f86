// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    private final Entity entity;
    private final double damage;

    public EntityDamageEvent(Entity entity, double damage) { this.entity = entity; this.damage = damage; }

    public Entity getEntity() { return entity; }
    /**
     * Gives the damage as passed; Bukkit applies damage modifiers.
     */
    public double getFinalDamage() { return damage; }
}
