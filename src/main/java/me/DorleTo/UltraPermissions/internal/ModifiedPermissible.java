package me.DorleTo.UltraPermissions.internal;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissibleBase;

/**
 * Answers a player's permission checks from the plugin's data: the user's own and group
 * permissions for every server or this one and for every world or the player's current one, the
 * group ones only of groups on every server or this one and on every world or the current one.
 * BungeeCord permissions belong to the proxy and are left out.
 */
public class ModifiedPermissible extends PermissibleBase {

    private Player player;

    public ModifiedPermissible(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public boolean hasPermission(String permission) {
        User user = UltraPermissions.i.getUser(player);

        return user != null && user.getAllPermissions(player.getWorld().getName()).spigot().thisServer(true).worlds(true, player.getWorld().getName()).has(permission);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return hasPermission(permission.getName());
    }
}
