package me.DorleTo.UltraPermissions;

import java.util.Arrays;
import java.util.UUID;

import me.DorleTo.UltraPermissions.permissionDatabase.PermissionDatabase;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.utility.GroupCollection;
import me.DorleTo.UltraPermissions.utility.PermissionCollection;
import me.DorleTo.UltraPermissions.utility.PermissionCreator;

/**
 * Central access point for the plugin's groups, users and permissions, covering lookup, creation
 * of permissions, saving and removal for each kind of object.
 */
public interface UpermsPlugin {

    String getServerName();

    PermissionDatabase getPermissionDatabase();

    default PermissionCreator createPermission(Group group, String permission) {
        return new PermissionCreator(this, group, permission);
    }

    default PermissionCreator createPermission(User user, String permission) {
        return new PermissionCreator(this, user.getUuid(), permission);
    }

    void remove(Group group);

    void remove(User user);

    void remove(Permission permission);

    void save(Group group);

    void save(User user);

    void save(Permission permission);

    //Getters

    PermissionCollection getPermissions();

    GroupCollection getGroups();

    User[] getUsers();

    default Group getGroup(String groupName) {
        return getGroups().exact(groupName);
    }

    default Group getGroup(int id) {
        return getGroups().ids(id).getStream().findFirst().orElse(null);
    }

    default User getUser(UUID uuid) {
        return Arrays.stream(getUsers()).filter(user -> user.getUuid().equals(uuid)).findFirst().orElse(null);
    }

    // Names are compared ignoring case
    default User getUser(String playerName) {
        return Arrays.stream(getUsers()).filter(user -> user.getName().equalsIgnoreCase(playerName)).findFirst().orElse(null);
    }
}
