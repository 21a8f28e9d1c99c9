// Stand-in for the Bukkit server API (not the real server): a screen of item slots.
package org.bukkit.inventory;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() { return items.length; }
    public synchronized void setItem(int index, ItemStack item) { items[index] = item; }
    public synchronized ItemStack getItem(int index) { return items[index]; }
    public synchronized void clear() { java.util.Arrays.fill(items, null); }

    /** Host-only: the title the screen was created with. */
    public String getTitle() { return title; }

    /** Host-only: the owner given to Bukkit.createInventory. */
    public InventoryHolder getHolder() { return holder; }
}
