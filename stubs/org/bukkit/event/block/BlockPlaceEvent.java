// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** Fired before the player places a block where they stand. */
public class BlockPlaceEvent extends PlayerEvent {
    public BlockPlaceEvent(Player player) { super(player); }
}
