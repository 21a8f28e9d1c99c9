package me.DorleTo.UltraPermissions.tpl.gui;

/**
 * How an item was clicked, named as Bukkit's ClickType.
 */
public enum ActionType {

    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, MIDDLE

}
