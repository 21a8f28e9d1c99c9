/*
 * Pairs an item with the inventory slot that GUI puts it in on every refill.
 */
package me.DorleTo.UltraPermissions.tpl.gui;

public abstract class GUIItem {

    private CustomItem item;
    private int slot;

    public GUIItem(CustomItem item, int slot) {
        this.item = item;
        this.slot = slot;
    }

    public CustomItem getItem() {
        return item;
    }

    public int getSlot() {
        return slot;
    }
}
