// Stand-in for the Bukkit server API (not the real server): how a slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, MIDDLE }
