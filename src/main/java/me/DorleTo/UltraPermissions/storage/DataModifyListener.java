/*
 * UltraPermissionsStorage calls the matching method on this interface after each save or remove
 * has gone through the store, but only once a listener has been set.
 */
package me.DorleTo.UltraPermissions.storage;

import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;

/**
 * Told of every save and removal the storage performs.
 */
public interface DataModifyListener {

    void onModification(User modified);

    void onModification(Group modified);

    void onModification(Permission modified);

    void onDeletion(User deleted);

    void onDeletion(Group deleted);

    void onDeletion(Permission deleted);
}
