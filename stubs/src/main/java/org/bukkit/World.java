// Stand-in for the Bukkit server API (not the real server): a world, known by name.
package org.bukkit;

public interface World {
    String getName();
}
