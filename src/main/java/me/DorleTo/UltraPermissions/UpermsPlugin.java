/*
 * Gives plugin implementations creators, removal, saving and lookups built entirely on
 * getStorage(), so an implementation only has to supply the storage, the server name and the
 * permission database. The getters turn the storage's collections into arrays or wrapping
 * collections, and the lookup methods filter those. Builders returned by the create methods
 * receive this plugin, so objects they create can reach the same storage.
 */
package me.DorleTo.UltraPermissions;

import java.util.Arrays;
import java.util.UUID;

import me.DorleTo.UltraPermissions.permissionDatabase.PermissionDatabase;
import me.DorleTo.UltraPermissions.storage.UltraPermissionsStorage;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.utility.GroupCollection;
import me.DorleTo.UltraPermissions.utility.GroupCreator;
import me.DorleTo.UltraPermissions.utility.PermissionCollection;
import me.DorleTo.UltraPermissions.utility.PermissionCreator;

public interface UpermsPlugin {

    String getServerName();

    PermissionDatabase getPermissionDatabase();

    /**
     * Where the groups, users and permissions are kept; the methods below work on it.
     */
    UltraPermissionsStorage getStorage();

    default GroupCreator createGroup(String name) {
        return new GroupCreator(this, name);
    }

    default PermissionCreator createPermission(Group group, String permission) {
        return new PermissionCreator(this, group, permission);
    }

    default PermissionCreator createPermission(User user, String permission) {
        // Users are passed to the creator by UUID, groups as the object itself.
        return new PermissionCreator(this, user.getUuid(), permission);
    }

    default void remove(Group group) {
        getStorage().remove(group);
    }

    default void remove(User user) {
        getStorage().remove(user);
    }

    default void remove(Permission permission) {
        getStorage().remove(permission);
    }

    default void save(Group group) {
        getStorage().save(group);
    }

    default void save(User user) {
        getStorage().save(user);
    }

    default void save(Permission permission) {
        getStorage().save(permission);
    }

    //Getters

    default PermissionCollection getPermissions() {
        // Each call builds a new array from the storage's current contents, so callers get a
        // snapshot of that moment.
        return new PermissionCollection(this, getStorage().getPermissions().toArray(new Permission[0]));
    }

    default GroupCollection getGroups() {
        return new GroupCollection(this, getStorage().getGroups().toArray(new Group[0]));
    }

    default User[] getUsers() {
        return getStorage().getUsers().toArray(new User[0]);
    }

    default Group getGroup(String groupName) {
        return getGroups().exact(groupName);
    }

    default Group getGroup(int id) {
        // Filters the groups by id and returns the first match, or null when no group has that id.
        return getGroups().ids(id).getStream().findFirst().orElse(null);
    }

    default User getUser(UUID uuid) {
        // Scans every user in order; the first UUID match wins and null means no match.
        return Arrays.stream(getUsers()).filter(user -> user.getUuid().equals(uuid)).findFirst().orElse(null);
    }

    // Names are compared ignoring case
    default User getUser(String playerName) {
        // Same scan as the UUID lookup, so "Steve" and "steve" find the same user, and the first
        // of several matching names is returned.
        return Arrays.stream(getUsers()).filter(user -> user.getName().equalsIgnoreCase(playerName)).findFirst().orElse(null);
    }
}
