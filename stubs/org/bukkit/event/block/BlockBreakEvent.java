// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** Fired before the player breaks the block where they stand. */
public class BlockBreakEvent extends PlayerEvent {
    public BlockBreakEvent(Player player) { super(player); }
}
