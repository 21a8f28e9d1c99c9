// Stand-in for the Bukkit server API (not the real server): static access to the running console host.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import stubs.bukkit.BukkitHost;

public final class Bukkit {
    /**
     * Can be swapped at any time through setHost, unlike Bukkit's setServer, which refuses a
     * second server; with none set, calls throw IllegalStateException rather than failing on null.
     */
    private static volatile BukkitHost host;

    private Bukkit() {}

    /** Host-only: makes this host the server behind the static API. */
    public static void setHost(BukkitHost newHost) { host = newHost; }

    private static BukkitHost host() {
        BukkitHost h = host;
        if (h == null) throw new IllegalStateException("no BukkitHost is running");
        return h;
    }

    public static boolean isPrimaryThread() { return host().isPrimaryThread(); }
    public static Collection<? extends Player> getOnlinePlayers() { return host().getOnlinePlayers(); }
    public static PluginManager getPluginManager() { return host().getPluginManager(); }
    public static Messenger getMessenger() { return host().getMessenger(); }
    public static BukkitScheduler getScheduler() { return host().getScheduler(); }
    public static Player getPlayer(UUID id) { return host().getPlayer(id); }
    public static Player getPlayerExact(String name) { return host().getPlayer(name); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0)
            throw new IllegalArgumentException("inventory size must be a multiple of 9 from 9 to 54, not " + size);
        return new Inventory(owner, size, title);
    }
}
