// Stand-in for the Bukkit server API (not the real server): a human that can look at screens.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.inventory.Inventory;

public interface HumanEntity {
    String getName();
    UUID getUniqueId();
    void openInventory(Inventory inventory);
    void closeInventory();
}
