/*
 * An item whose onClick GUI.click calls with the clicking player and ActionType when its slot is
 * clicked.
 */
package me.DorleTo.UltraPermissions.tpl.gui;

import org.bukkit.entity.Player;

public abstract class ClickableGUIItem extends GUIItem {

    public ClickableGUIItem(CustomItem item, int slot) {
        super(item, slot);
    }

    public abstract void onClick(Player clicker, ActionType clickType);
}
