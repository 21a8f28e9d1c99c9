// Stand-in for the Bukkit server API (not the real server): something that has permissions.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
    boolean hasPermission(Permission perm);
}
