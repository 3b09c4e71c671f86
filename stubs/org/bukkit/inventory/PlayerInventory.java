// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.inventory;

import java.util.Arrays;

/** 36 slots, 0 to 8 being the hotbar. */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public void clear() { Arrays.fill(slots, null); }
}
