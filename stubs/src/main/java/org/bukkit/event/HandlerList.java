// Stand-in for the Bukkit server API (not the real server): per-event handler list; the stand-in's PluginManager keeps the handlers.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public HandlerList() {}

    public static void unregisterAll(Listener listener) { Bukkit.getPluginManager().unregister(listener); }
}
