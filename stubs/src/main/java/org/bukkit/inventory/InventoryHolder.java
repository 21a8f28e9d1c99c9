// Stand-in for the Bukkit server API (not the real server): something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
