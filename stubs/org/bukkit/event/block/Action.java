// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.event.block;

/**
 * Bukkit also has RIGHT_CLICK_BLOCK and PHYSICAL.
 */
public enum Action { LEFT_CLICK_AIR, LEFT_CLICK_BLOCK, RIGHT_CLICK_AIR }
