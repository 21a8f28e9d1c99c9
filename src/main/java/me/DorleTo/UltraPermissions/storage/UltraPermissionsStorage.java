/*
 * Keeps the groups, permissions and users in three keyed stores behind one API. The constructor
 * builds the stores, loads every cache and only then sets loaded, so the onOperationComplete
 * callback fires only for later operations. Each save and remove goes to its store first and then
 * tells the DataModifyListener, if one is set. Saving a group or permission with id 0 gives it the
 * next free id first. The serialize and deserialize methods turn objects into and from string rows
 * whose indexes match each store's column structure.
 */
package me.DorleTo.UltraPermissions.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.UpermsPlugin;
import me.DorleTo.UltraPermissions.storage.cache.StorageType;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.tpl.Callback;
import me.DorleTo.UltraPermissions.tpl.XMaterial;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;
import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;
import me.DorleTo.UltraPermissions.tpl.storage.DataType;
import me.DorleTo.UltraPermissions.tpl.storage.KeyedFlatFile;
import me.DorleTo.UltraPermissions.tpl.storage.KeyedMySQL;
import me.DorleTo.UltraPermissions.tpl.storage.KeyedStorage;
import me.DorleTo.UltraPermissions.tpl.storage.KeyedStorageInterpreter;
import me.DorleTo.UltraPermissions.tpl.storage.Structure;

/**
 * The groups, permissions and users, each in a keyed store: MySQL tables when a connection manager
 * is given, otherwise .json files in the system directory. What the stores hold is cached, and
 * reloadCache reads it anew.
 */
public abstract class UltraPermissionsStorage {

    /**
     * Passed to every deserialized Group, Permission and User so that they can look up related
     * objects and save themselves.
     */
    private UpermsPlugin plugin;
    /**
     * Null selects the flat-file stores.
     */
    private MySQLConnectionManager mySQLConnectionManager;
    /**
     * Null until setDataModifyListener is called; every save and remove checks it.
     */
    private DataModifyListener dataModifyListener;

    private GroupStorage groupStorage;
    private PermissionStorage permissionStorage;
    private UserStorage userStorage;

    // Completions while the stores are being opened (their tables created) are not passed on
    private boolean loaded;

    public UltraPermissionsStorage() {
        this(null);
    }

    public UltraPermissionsStorage(MySQLConnectionManager mySQLConnectionManager) {
        // Reads the static UltraPermissions.i, so it works only after onEnable has set it.
        this(UltraPermissions.i, mySQLConnectionManager);
    }

    public UltraPermissionsStorage(UpermsPlugin plugin, MySQLConnectionManager mySQLConnectionManager) {
        this.plugin = plugin;
        this.mySQLConnectionManager = mySQLConnectionManager;

        // The stores must exist before reloadCache, and loaded is set only after it, so the
        // completions of the first load are dropped in Store.onOperationComplete.
        this.groupStorage = new GroupStorage(interpreter("Groups"));
        this.permissionStorage = new PermissionStorage(interpreter("Permissions"));
        this.userStorage = new UserStorage(interpreter("Users"));

        reloadCache(StorageType.values());
        this.loaded = true;
    }

    private KeyedStorageInterpreter interpreter(String name) {
        // MySQL tables are named e.g. "UltraPermissions_Groups", and flat files e.g.
        // "Groups.json". The flat-file branch reads UltraPermissions.tc, which must be set
        // already.
        return isMySQL() ? new KeyedMySQL(mySQLConnectionManager, "UltraPermissions_" + name) : new KeyedFlatFile(name + ".json", UltraPermissions.tc);
    }

    /**
     * Runs with the StorageType of the store whose operation completed, only after loading.
     */
    public abstract Callback<StorageType> onOperationComplete();

    public boolean isMySQL() {
        return mySQLConnectionManager != null;
    }

    public void setDataModifyListener(DataModifyListener dataModifyListener) {
        this.dataModifyListener = dataModifyListener;
    }

    public void reloadCache(StorageType... storageTypes) {
        for (StorageType storageType : storageTypes)
            store(storageType).reloadCache();
    }

    private KeyedStorage<?> store(StorageType storageType) {
        // Any type other than GROUP or PERMISSION maps to the user store.
        return storageType == StorageType.GROUP ? groupStorage : storageType == StorageType.PERMISSION ? permissionStorage : userStorage;
    }

    /**
     * Goes straight through the stores, so the DataModifyListener is not told of these removals.
     */
    public void clear() {
        for (StorageType storageType : StorageType.values())
            clear(store(storageType));
    }

    private <OBJ> void clear(KeyedStorage<OBJ> store) {
        // Works on a copy of get(), so the removals cannot disturb the iteration.
        new ArrayList<>(store.get()).forEach(store::remove);
    }

    // New objects have the id 0 and get the next one free
    private int freeId(IntStream ids) {
        // Highest id plus one: ids 3 and 7 give 8, and no ids give 0 + 1 = 1. Gaps below the
        // maximum are not reused.
        return ids.max().orElse(0) + 1;
    }

    // A removed group's permissions and memberships stay, so its id is not free either
    public void save(Group group) {
        // Id 0 means not yet stored. The candidates are the ids of existing groups, the holders of
        // permissions whose holder is not 36 characters long (group ids, parsed) and the group ids
        // in users' memberships. Example: groups 1 and 2, a permission held by "5" and a user in
        // group 4 give 6.
        if (group.getId() == 0)
            group.setId(freeId(IntStream.concat(getGroups().stream().mapToInt(Group::getId), IntStream.concat(
                    getPermissions().stream().map(Permission::getHolder).filter(holder -> holder.length() != 36).mapToInt(Integer::parseInt),
                    getUsers().stream().flatMap(user -> user.getGroupExpirations().keySet().stream()).mapToInt(Integer::intValue)))));

        // Stored after the id is set, so the row carries the final id.
        groupStorage.save(group);

        if (dataModifyListener != null)
            dataModifyListener.onModification(group);
    }

    public void save(Permission permission) {
        // Only permission ids count. With ids 1, 2 and 3, removing 3 makes the next new permission
        // get 3 again.
        if (permission.getId() == 0)
            permission.setId(freeId(getPermissions().stream().mapToInt(Permission::getId)));

        permissionStorage.save(permission);

        if (dataModifyListener != null)
            dataModifyListener.onModification(permission);
    }

    public void save(User user) {
        // Users are keyed by UUID and need no id.
        userStorage.save(user);

        if (dataModifyListener != null)
            dataModifyListener.onModification(user);
    }

    public void remove(Group group) {
        // Only the group row goes; the permissions held by it and the memberships naming it are
        // not touched here.
        groupStorage.remove(group);

        if (dataModifyListener != null)
            dataModifyListener.onDeletion(group);
    }

    public void remove(Permission permission) {
        permissionStorage.remove(permission);

        if (dataModifyListener != null)
            dataModifyListener.onDeletion(permission);
    }

    public void remove(User user) {
        userStorage.remove(user);

        if (dataModifyListener != null)
            dataModifyListener.onDeletion(user);
    }

    public List<Group> getGroups() {
        return groupStorage.get();
    }

    public List<Permission> getPermissions() {
        return permissionStorage.get();
    }

    public List<User> getUsers() {
        return userStorage.get();
    }

    /**
     * Ties a keyed store to its StorageType so that completions can be reported per type.
     */
    private abstract class Store<OBJ> extends KeyedStorage<OBJ> {

        private StorageType storageType;

        public Store(KeyedStorageInterpreter interpreter, StorageType storageType) {
            super(interpreter);
            this.storageType = storageType;
        }

        @Override
        protected void onOperationComplete() {
            // loaded is false during the constructor's first reloadCache.
            if (loaded)
                UltraPermissionsStorage.this.onOperationComplete().run(storageType);
        }
    }

    private class GroupStorage extends Store<Group> {

        public GroupStorage(KeyedStorageInterpreter interpreter) {
            super(interpreter, StorageType.GROUP);
        }

        @Override
        protected Structure getStructure() {
            // Column order is the index order of serialize and deserialize: 0 id, 1 name, 2
            // server, 3 world, 4 priority, 5 inherits, 6 isDefault, 7 prefix, 8 suffix, 9 icon.
            return new Structure(
                    new DataColumn(DataType.INT, "id"),
                    new DataColumn(DataType.VARCHAR, "name", 64),
                    new DataColumn(DataType.VARCHAR, "server", 64),
                    new DataColumn(DataType.VARCHAR, "world", 64),
                    new DataColumn(DataType.INT, "priority"),
                    new DataColumn(DataType.VARCHAR, "inherits", 255),
                    new DataColumn(DataType.TINYINT, "isDefault"),
                    new DataColumn(DataType.VARCHAR, "prefix", 64),
                    new DataColumn(DataType.VARCHAR, "suffix", 64),
                    new DataColumn(DataType.VARCHAR, "icon", 64));
        }

        // Inherited group ids are joined by ";", e.g. "2;5"
        @Override
        protected String[] serialize(Group group) {
            // isDefault is written as "1" or "0" and the icon as its enum name.
            return new String[]{group.getId() + "", group.getName(), group.getServer(), group.getWorld(), group.getPriority() + "",
                    group.getInherits().stream().map(String::valueOf).collect(Collectors.joining(";")), group.isDefault() ? "1" : "0",
                    group.getPrefix(), group.getSuffix(), group.getIcon().name()};
        }

        @Override
        protected Group deserialize(String[] data) {
            // A group that inherits nothing has "", which splits to [""]. The isEmpty filter drops
            // that, leaving an empty list.
            return new Group(plugin, Integer.parseInt(data[0]), data[1], data[2], data[3], Integer.parseInt(data[4]),
                    Arrays.stream(data[5].split(";")).filter(id -> !id.isEmpty()).map(Integer::valueOf).collect(Collectors.toCollection(ArrayList::new)),
                    data[6].equals("1"), data[7], data[8], XMaterial.deserialize(data[9]));
        }
    }

    private class PermissionStorage extends Store<Permission> {

        public PermissionStorage(KeyedStorageInterpreter interpreter) {
            super(interpreter, StorageType.PERMISSION);
        }

        @Override
        protected Structure getStructure() {
            // 36 characters hold a UUID string; group-id holders are shorter, which is how the two
            // kinds are told apart.
            return new Structure(
                    new DataColumn(DataType.INT, "id"),
                    new DataColumn(DataType.VARCHAR, "holder", 36),
                    new DataColumn(DataType.VARCHAR, "world", 64),
                    new DataColumn(DataType.VARCHAR, "server", 64),
                    new DataColumn(DataType.VARCHAR, "permission", 128),
                    new DataColumn(DataType.TINYINT, "positive"),
                    new DataColumn(DataType.BIGINT, "expiration"));
        }

        @Override
        protected String[] serialize(Permission permission) {
            // World comes before server here, in the columns and in the Permission constructor
            // alike.
            return new String[]{permission.getId() + "", permission.getHolder(), permission.getWorld(), permission.getServer(), permission.getName(),
                    permission.isPositive() ? "1" : "0", permission.getExpiration() + ""};
        }

        @Override
        protected Permission deserialize(String[] data) {
            // Expiration is a long; "0" parses to 0.
            return new Permission(plugin, Integer.parseInt(data[0]), data[1], data[2], data[3], data[4], data[5].equals("1"), Long.parseLong(data[6]));
        }
    }

    private class UserStorage extends Store<User> {

        public UserStorage(KeyedStorageInterpreter interpreter) {
            super(interpreter, StorageType.USER);
        }

        @Override
        protected Structure getStructure() {
            return new Structure(
                    new DataColumn(DataType.VARCHAR, "uuid", 36),
                    new DataColumn(DataType.VARCHAR, "name", 32),
                    new DataColumn(DataType.TINYINT, "superadmin"),
                    new DataColumn(DataType.VARCHAR, "prefix", 64),
                    new DataColumn(DataType.VARCHAR, "suffix", 64),
                    new DataColumn(DataType.VARCHAR, "groups", 255));
        }

        // Groups are written as "id:expiration" pairs joined by ";", e.g. "2:0;5:1700000000000"
        @Override
        protected String[] serialize(User user) {
            // The pairs follow HashMap order, so the group order in the string is not fixed.
            return new String[]{user.getUuid().toString(), user.getName(), user.isSuperadmin() ? "1" : "0", user.getPrefix(), user.getSuffix(),
                    user.getGroupExpirations().entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).collect(Collectors.joining(";"))};
        }

        @Override
        protected User deserialize(String[] data) {
            HashMap<Integer, Long> groups = new HashMap<>();

            // An empty column splits to [""], which is skipped. "2:0;5:9" gives group 2 with
            // expiration 0 and group 5 with expiration 9.
            for (String group : data[5].split(";")) {
                if (!group.isEmpty())
                    groups.put(Integer.valueOf(group.split(":")[0]), Long.valueOf(group.split(":")[1]));
            }

            return new User(plugin, UUID.fromString(data[0]), data[1], data[2].equals("1"), data[3], data[4], groups);
        }
    }
}
