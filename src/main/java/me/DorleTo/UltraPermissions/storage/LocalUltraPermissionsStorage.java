/*
 * Storage whose completion callback calls the inherited reloadCache for the finished storage type.
 * The reload stays within this instance and never goes through a cache reloader.
 */
package me.DorleTo.UltraPermissions.storage;

import me.DorleTo.UltraPermissions.storage.cache.StorageType;
import me.DorleTo.UltraPermissions.tpl.Callback;

public class LocalUltraPermissionsStorage extends UltraPermissionsStorage {

    @Override
    public Callback<StorageType> onOperationComplete() {
        return new Callback<StorageType>() {
            @Override
            public void run(StorageType storageType) {
                reloadCache(storageType);
            }
        };
    }
}
