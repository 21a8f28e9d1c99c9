/*
 * Builds a permission for a group or a player. The constructor parses an optional "server:" prefix
 * and a leading "-" out of the node string. Chained setters can then override those values, and
 * create saves the permission and returns it.
 */
package me.DorleTo.UltraPermissions.utility;

import java.util.UUID;

import me.DorleTo.UltraPermissions.UpermsPlugin;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;

public class PermissionCreator {

    private Permission permission;

    public PermissionCreator(UpermsPlugin plugin, Group group, String node) {
        // A group holder is stored as the group's id in text form.
        this(plugin, group.getId()+"", node);
    }

    public PermissionCreator(UpermsPlugin plugin, UUID uuid, String node) {
        this(plugin, uuid.toString(), node);
    }

    private PermissionCreator(UpermsPlugin plugin, String holder, String node) {
        String server = "*";
        boolean polarity = true;

        // The server prefix is split off first, so a negating "-" must follow the colon:
        // "lobby:-fly" is negative, while in "-lobby:fly" the minus ends up in the server name.
        if(node.contains(":")){
            // For "lobby:fly.use" the server becomes "lobby" and the node "fly.use".
            server = node.split(":")[0];
            node = node.split(":")[1];
        }

        // A leading "-" marks the permission negative and is not part of the node.
        if(node.startsWith("-")){
            polarity = false;
            node = node.substring(1);
        }

        // The world starts as "*", and the id and expiration start at 0.
        this.permission = new Permission(plugin, 0, holder, "*", server, node, polarity, 0L);
    }

    public PermissionCreator server(String server) {
        permission.setServer(server);
        return this;
    }

    public PermissionCreator world(String world) {
        permission.setWorld(world);
        return this;
    }

    public PermissionCreator negative() {
        permission.setPositive(false);
        return this;
    }

    public PermissionCreator bungee() {
        permission.setServer("BungeeCord");
        return this;
    }

    public PermissionCreator expiration(long time) {
        permission.setExpiration(time);
        return this;
    }

    public PermissionCreator polarity(boolean positive) {
        // Replaces whatever polarity the "-" prefix or negative set.
        permission.setPositive(positive);
        return this;
    }

    public Permission create() {
        permission.save();

        return permission;
    }
}
