/*
 * Cache reloader for a single server, where a global reload is just a local reload. It also
 * reloads every storage type on each player login and on each quarter-hour update event.
 */
package me.DorleTo.UltraPermissions.storage.cache;

import me.DorleTo.UltraPermissions.storage.StorageController;
import me.DorleTo.UltraPermissions.tpl.task.UpdateEvent;
import me.DorleTo.UltraPermissions.tpl.task.UpdateTime;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerLoginEvent;

public class SingleServerCacheReloader extends CacheReloader {

    public SingleServerCacheReloader(StorageController storageController) {
        super(storageController);
    }

    @Override
    public void requestGlobalCacheReload(StorageType... storageTypes) {
        performLocalCacheReload(storageTypes);
    }

    /**
     * LOWEST priority makes this run before other login handlers, so they see freshly loaded data.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void login(PlayerLoginEvent event) {
        requestGlobalCacheReload(StorageType.values());
    }

    @EventHandler
    public void update(UpdateEvent event){
        // Update events with any other interval are ignored.
        if(event.getUpdateTime() != UpdateTime.QUARTER_HOUR)
            return;

        requestGlobalCacheReload(StorageType.values());
    }
}
