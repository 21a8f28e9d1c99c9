/*
 * Holds one permission entry read from a database file: its plugin, node, description, category
 * and commands. The commands list is stored as given and returned directly, so changes made
 * through either reference are shared.
 */
package me.DorleTo.UltraPermissions.permissionDatabase.migration;

import java.util.ArrayList;

public class PermissionInfo {

    private String plugin, permission, description, category;
    private ArrayList<String> commands;

    public PermissionInfo(String plugin, String permission, String description, String category, ArrayList<String> commands) {
        this.plugin = plugin;
        this.permission = permission;
        this.description = description;
        this.category = category;
        this.commands = commands;
    }

    public String getPermission() {
        return permission;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getCommands() {
        return commands;
    }

    public String getCategory() {
        return category;
    }

    public String getPlugin() {
        return plugin;
    }
}
