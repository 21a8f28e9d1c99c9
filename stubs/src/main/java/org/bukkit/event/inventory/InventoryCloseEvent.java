// Stand-in for the Bukkit server API (not the real server): a screen was closed.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final HumanEntity player;
    private final Inventory inventory;

    /**
     * Bukkit builds this event from an InventoryView; this stub takes the player and the inventory
     * directly.
     */
    public InventoryCloseEvent(HumanEntity player, Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getInventory() { return inventory; }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
