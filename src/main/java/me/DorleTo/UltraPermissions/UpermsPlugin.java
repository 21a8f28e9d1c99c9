package me.DorleTo.UltraPermissions;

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

    PermissionCreator createPermission(Group group, String permission);

    PermissionCreator createPermission(User user, String permission);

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

    Group getGroup(String groupName);

    Group getGroup(int id);

    User getUser(UUID uuid);

    User getUser(String playerName);
}
