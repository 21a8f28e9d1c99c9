// Stand-in for the Bukkit server API (not the real server): without attachments every permission is granted to operators only.
package org.bukkit.permissions;

public class PermissibleBase implements Permissible {
    private final ServerOperator opable;

    public PermissibleBase(ServerOperator opable) { this.opable = opable; }

    @Override public boolean isOp() { return opable != null && opable.isOp(); }

    @Override public boolean hasPermission(String name) {
        if (name == null) throw new IllegalArgumentException("permission name cannot be null");
        return isOp();
    }

    @Override public boolean hasPermission(Permission perm) {
        if (perm == null) throw new IllegalArgumentException("permission cannot be null");
        return hasPermission(perm.getName());
    }
}
