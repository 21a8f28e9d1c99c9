package me.DorleTo.UltraPermissions.tpl;

/**
 * Item types under the names stored with groups. Each name is also a Bukkit Material.
 */
public enum XMaterial {

    YELLOW_STAINED_GLASS_PANE, PLAYER_HEAD, PAPER, ANVIL, ARROW;

    public static XMaterial deserialize(String name) {
        return valueOf(name);
    }
}
