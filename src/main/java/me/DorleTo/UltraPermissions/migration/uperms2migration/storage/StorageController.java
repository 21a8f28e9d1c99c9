/*
 * Opens the older storage for the migration and returns its users, groups and permissions as
 * arrays. With MySQL settings, users, groups, global and bungee permissions come from MySQL
 * tables. Without them, users and groups come from flat files and only local permissions are read.
 * Local permissions always come from a flat file. The permission map holds one
 * PermissionDataStorage per save type that is available.
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.tpl.legacy.Module;
import me.DorleTo.UltraPermissions.tpl.legacy.storage.FlatFile;
import me.DorleTo.UltraPermissions.tpl.legacy.storage.MySQL;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLSettings;

public class StorageController extends Module {

    private UserDataStorage userDataStorage;
    private GroupDataStorage groupDataStorage;

    /**
     * Holds LOCAL always, and GLOBAL and BUNGEE only when MySQL settings were given.
     * getPermissions reads from every entry.
     */
    private HashMap<SaveType, PermissionDataStorage> permissionDataStorages;

    private PermissionDataStorage localPermissionStorage;
    private PermissionDataStorage globalPermissionStorage;
    private PermissionDataStorage bungeePermissionStorage;

    public StorageController(MySQLSettings mySQLSettings) {
        super("Storage Controller", UltraPermissions.tc);

        // A null argument selects flat files for users and groups; the same null check decides
        // below whether the global and bungee storages exist.
        if (mySQLSettings != null) {
            this.userDataStorage = new UserDataStorage(new MySQL(mySQLSettings, "UserDataStorage", UltraPermissions.tc));
            this.groupDataStorage = new GroupDataStorage(new MySQL(mySQLSettings, "GroupDataStorage", UltraPermissions.tc));
        } else {
            this.userDataStorage = new UserDataStorage(new FlatFile("UserDataStorage.dat", UltraPermissions.i));
            this.groupDataStorage = new GroupDataStorage(new FlatFile("GroupDataStorage.dat", UltraPermissions.i));
        }

        this.permissionDataStorages = new HashMap<>();

        this.localPermissionStorage = new PermissionDataStorage(new FlatFile("PermissionDataStorage.dat", UltraPermissions.i), SaveType.LOCAL);
        this.permissionDataStorages.put(SaveType.LOCAL, localPermissionStorage);

        if(mySQLSettings != null) {
            this.globalPermissionStorage = new PermissionDataStorage(new MySQL(mySQLSettings, "PermissionDataStorage", UltraPermissions.tc), SaveType.GLOBAL);
            this.bungeePermissionStorage = new PermissionDataStorage(new MySQL(mySQLSettings, "BungeePermissionDataStorage", UltraPermissions.tc), SaveType.BUNGEE);

            this.permissionDataStorages.put(SaveType.GLOBAL, globalPermissionStorage);
            this.permissionDataStorages.put(SaveType.BUNGEE, bungeePermissionStorage);
        }
    }

    public UnmigratedUser[] getUsers() {
        ArrayList<UnmigratedUser> arr = userDataStorage.getData();
        return arr.toArray(new UnmigratedUser[arr.size()]);
    }

    public UnmigratedGroup[] getGroups() {
        ArrayList<UnmigratedGroup> arr = groupDataStorage.getData();
        UnmigratedGroup[] array = arr.toArray(new UnmigratedGroup[arr.size()]);

        // Sorts ascending by sortid, so sortids 5, 1, 3 give the order 1, 3, 5. The migration
        // assigns group priorities in this order.
        Arrays.sort(array, new Comparator<UnmigratedGroup>() {
            @Override
            public int compare(UnmigratedGroup o1, UnmigratedGroup o2) {
                return o1.getSortid() - o2.getSortid();
            }
        });

        return array;
    }

    public UnmigratedPermission[] getPermissions() {
        ArrayList<UnmigratedPermission> arrayList = new ArrayList<>();

        // Combines the rows of every available storage. The order follows HashMap iteration over
        // the save types.
        for(PermissionDataStorage permissionDataStorage : permissionDataStorages.values())
            arrayList.addAll(permissionDataStorage.getData());

        return Arrays.stream(arrayList.toArray(new UnmigratedPermission[arrayList.size()]))
                .filter(permission -> permission != null && !permission.getHolder().equalsIgnoreCase("null")).toArray(UnmigratedPermission[]::new);
    }

}
