/*
 * Spreads cache reloads across a Bungee network over the "uperms:uperms" plugin channel. Plugin
 * messages are sent through an online player's connection, so a request waits until a player is
 * online. Any message received on the channel reloads every storage type locally.
 */
package me.DorleTo.UltraPermissions.storage.cache;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.Arrays;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.storage.StorageController;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitRunnable;

public class BungeeCacheReloader extends CacheReloader implements PluginMessageListener {

    public BungeeCacheReloader(StorageController storageController) {
        super(storageController);

        Bukkit.getMessenger().registerOutgoingPluginChannel(UltraPermissions.i, "uperms:uperms");
        Bukkit.getMessenger().registerIncomingPluginChannel(UltraPermissions.i, "uperms:uperms", this);
    }

    @Override
    public void requestGlobalCacheReload(StorageType... storageTypes) {
        // The task starts after 1 tick and repeats every 100 ticks, about 5 seconds at 20 ticks
        // per second. It returns early while nobody is online, and cancels itself after the first
        // send.
        new BukkitRunnable() {
            @Override
            public void run() {
                ByteArrayDataOutput output = ByteStreams.newDataOutput();

                // The payload lists the type names joined by ";", for example GROUP and USER give
                // "GROUP;USER".
                output.writeUTF(String.join(";",  Arrays.stream(storageTypes).map(st -> st.name()).toArray(String[]::new)));

                Player p = Iterables.getFirst(Bukkit.getOnlinePlayers(), null);

                if(p == null)
                    return;

                p.sendPluginMessage(UltraPermissions.i, "uperms:uperms", output.toByteArray());
                cancel();
            }
        }.runTaskTimer(UltraPermissions.i, 1, 100);
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!channel.equals("uperms:uperms"))
            return;

        // The payload is not read: all types are reloaded, whatever was requested.
        performLocalCacheReload(StorageType.values());
    }
}
