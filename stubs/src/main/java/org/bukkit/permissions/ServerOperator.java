// Stand-in for the Bukkit server API (not the real server): something that may be a server operator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
}
