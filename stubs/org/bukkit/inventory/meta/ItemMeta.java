// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.inventory.meta;

public class ItemMeta {
    private String displayName;

    public void setDisplayName(String name) { this.displayName = name; }
}
