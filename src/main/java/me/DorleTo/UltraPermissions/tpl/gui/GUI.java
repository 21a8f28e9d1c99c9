package me.DorleTo.UltraPermissions.tpl.gui;

import me.DorleTo.UltraPermissions.base.SpigotTechPlugin;
import me.DorleTo.UltraPermissions.tpl.gui.guiEvents.GUIEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitTask;

/**
 * A screen for one player. openGUI builds it from the subclass's slots, title and items and
 * listens to it until it is closed, refilling it from the items every tick so that they can
 * move; its items cannot be taken, and a click on a ClickableGUIItem runs that item's onClick.
 */
public abstract class GUI implements Listener {

    private Player player;
    private SpigotTechPlugin plugin;

    private Inventory inventory;
    private GUIItem[] items;
    private BukkitTask refresher;

    public GUI(Player player, SpigotTechPlugin plugin) {
        this.player = player;
        this.plugin = plugin;
    }

    public void openGUI() {
        inventory = Bukkit.createInventory(null, getCurrentSlots(), getCurrentTitle());
        fill();

        player.openInventory(inventory);

        HandlerList.unregisterAll(this);
        Bukkit.getPluginManager().registerEvents(this, plugin);

        if (refresher != null)
            refresher.cancel();
        refresher = Bukkit.getScheduler().runTaskTimer(plugin, this::fill, 1, 1);
    }

    private void fill() {
        items = getGUIItems();
        inventory.clear();

        for (GUIItem item : items)
            inventory.setItem(item.getSlot(), item.getItem());
    }

    @EventHandler
    public void click(InventoryClickEvent e) {
        if (e.getInventory() != inventory)
            return;

        e.setCancelled(true);
        onEvent(new GUIEvent());

        for (GUIItem item : items) {
            if (item.getSlot() == e.getRawSlot() && item instanceof ClickableGUIItem)
                ((ClickableGUIItem) item).onClick(player, ActionType.valueOf(e.getClick().name()));
        }
    }

    @EventHandler
    public void close(InventoryCloseEvent e) {
        if (e.getInventory() == inventory) {
            HandlerList.unregisterAll(this);
            refresher.cancel();
        }
    }

    public abstract void onEvent(GUIEvent e);

    public abstract int getCurrentSlots();

    public abstract String getCurrentTitle();

    public abstract GUIItem[] getGUIItems();
}
