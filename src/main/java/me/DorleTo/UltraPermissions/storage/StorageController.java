/*
 * Main permission storage built on the plugin's MySQL connection manager. When MySQL is active, it
 * also keeps a local flat-file storage so data can be copied in either direction. After each
 * write, onOperationComplete hands the changed storage type to the current cache reloader. That
 * reloader is a Bungee one when Bungee is enabled and a single-server one otherwise.
 */
package me.DorleTo.UltraPermissions.storage;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.storage.cache.BungeeCacheReloader;
import me.DorleTo.UltraPermissions.storage.cache.CacheReloader;
import me.DorleTo.UltraPermissions.storage.cache.SingleServerCacheReloader;
import me.DorleTo.UltraPermissions.storage.cache.StorageType;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.tpl.Callback;

public class StorageController extends UltraPermissionsStorage {

    private CacheReloader cacheReloader;
    private LocalUltraPermissionsStorage localUltraPermissionsStorage;

    public StorageController(){
        super(UltraPermissions.tc.getMySQLConnectionManager());
        // The local storage exists only in MySQL mode. Both transfer methods need isMySQL() to be
        // true, because otherwise this field is null.
        this.localUltraPermissionsStorage = isMySQL() ? new LocalUltraPermissionsStorage() : null;

        rebuildCacheReloader();
    }

    private void transfer(UltraPermissionsStorage from, UltraPermissionsStorage to) {
        // The target is cleared first, so a transfer replaces its contents rather than merging.
        // Groups are saved first, then permissions, then users.
        to.clear();

        for(Group g : from.getGroups())
            to.save(g);

        for(Permission p : from.getPermissions())
            to.save(p);

        for(User u : from.getUsers())
            to.save(u);
    }

    public void transferFlatFileToMySQL() {
        transfer(localUltraPermissionsStorage, this);
    }

    public void transferMySQLToFlatFile() {
        transfer(this, localUltraPermissionsStorage);
    }

    @Override
    public Callback<StorageType> onOperationComplete() {
        return new Callback<StorageType>() {
            @Override
            public void run(StorageType storageType) {
                cacheReloader.requestGlobalCacheReload(storageType);
            }
        };
    }

    public void rebuildCacheReloader() {
        // The old reloader is unregistered first, so its event handlers do not keep firing next to
        // the replacement.
        if(cacheReloader != null)
            cacheReloader.unload();

        this.cacheReloader = UltraPermissions.i.isBungeeEnabled() ? new BungeeCacheReloader(this) : new SingleServerCacheReloader(this);
    }

    private Runnable callback(StorageType storageType) {
        return new Runnable() {
            @Override
            public void run() {
                cacheReloader.requestGlobalCacheReload(storageType);
            }
        };
    }

}
