// Stand-in for the Bukkit server API (not the real server): only the item types the plugin uses.
package org.bukkit;

public enum Material { YELLOW_STAINED_GLASS_PANE, PLAYER_HEAD, PAPER, ANVIL, ARROW }
