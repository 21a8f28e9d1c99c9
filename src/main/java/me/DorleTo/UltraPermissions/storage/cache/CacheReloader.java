/*
 * Base class for cache reloaders. Each instance registers itself as a Bukkit listener when
 * constructed, so handlers declared in subclasses are active at once. A local reload is delegated
 * to the storage controller.
 */
package me.DorleTo.UltraPermissions.storage.cache;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.storage.StorageController;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public abstract class CacheReloader implements Listener {

    private StorageController storageController;

    public CacheReloader(StorageController storageController) {
        this.storageController = storageController;

        Bukkit.getPluginManager().registerEvents(this, UltraPermissions.i);
    }

    public void performLocalCacheReload(StorageType... storageTypes) {
        storageController.reloadCache(storageTypes);
    }

    public abstract void requestGlobalCacheReload(StorageType... storageTypes);

    /**
     * Removes every handler this listener registered. Call it before dropping a reloader so its
     * handlers stop running.
     */
    public void unload() {
        HandlerList.unregisterAll(this);
    }

}
