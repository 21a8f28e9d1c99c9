// Stand-in for the Bukkit server API (not the real server): marker for classes with @EventHandler methods.
package org.bukkit.event;

public interface Listener {}
