// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit;

public enum Sound { ENTITY_ARROW_SHOOT }
