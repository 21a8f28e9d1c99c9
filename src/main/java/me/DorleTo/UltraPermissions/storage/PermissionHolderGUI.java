/*
 * Lists one holder's own permissions, not inherited ones, as paper items. Each item's name is
 * green for a positive permission and red with "-" for a negative one, and its lore gives the
 * server and the world. onEvent ignores every event, and each item is non-interactable.
 */
package me.DorleTo.UltraPermissions.storage;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.tpl.XMaterial;
import me.DorleTo.UltraPermissions.tpl.gui.CustomItem;
import me.DorleTo.UltraPermissions.tpl.gui.GUI;
import me.DorleTo.UltraPermissions.tpl.gui.GUIItem;
import me.DorleTo.UltraPermissions.tpl.gui.NonInteractableGUIItem;
import me.DorleTo.UltraPermissions.tpl.gui.guiEvents.GUIEvent;

import org.bukkit.entity.Player;

/**
 * Read-only screen of a group's or user's own permissions, one paper each, negatives marked "-".
 * It has 54 slots, so only the first 54 permissions are shown.
 */
public class PermissionHolderGUI extends GUI {

    private PermissionHolder holder;

    public PermissionHolderGUI(Player player, PermissionHolder holder) {
        super(player, UltraPermissions.i);
        this.holder = holder;
    }

    @Override
    public void onEvent(GUIEvent e) {

    }

    @Override
    public int getCurrentSlots() {
        return 54;
    }

    @Override
    public String getCurrentTitle() {
        return "§8Permissions of " + holder.getName();
    }

    @Override
    public GUIItem[] getGUIItems() {
        List<GUIItem> items = new ArrayList<>();

        for (Permission permission : holder.getPermissions().get()) {
            // Stops once the list fills the 54 slots. With 60 permissions, the last 6 in the order
            // of get() are not shown.
            if (items.size() == getCurrentSlots())
                break;

            CustomItem item = new CustomItem(XMaterial.PAPER)
                    .name((permission.isPositive() ? "§a" : "§c-") + permission.getName())
                    .lore("§7Server: §e" + permission.getServer(), "§7World: §e" + permission.getWorld());
            // The slot is the item's index, so items fill slots 0 to 53 in order.
            items.add(new NonInteractableGUIItem(item, items.size()));
        }

        return items.toArray(new GUIItem[items.size()]);
    }
}
