package me.DorleTo.UltraPermissions.conversion;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedFlatFile;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedMySQL;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedStorageInterpreter;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Holder;
import me.DorleTo.UltraPermissions.storage.objects.IndexedServer;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.tpl.TechClass;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;
import me.DorleTo.UltraPermissions.tpl.storage.processors.AsyncMySQLProcessor;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Moves the legacy group, permission and user stores into the current storage once, at
 * construction, and refuses logins until the move finishes.
 */
public class ConversionManager implements Listener {

    private TechClass tc;
    private UltraPermissions plugin;
    private MySQLConnectionManager mySQLConnectionManager;

    public ConversionManager(TechClass techClass, UltraPermissions plugin, MySQLConnectionManager mySQLConnectionManager) {
        this.tc = techClass;
        this.plugin = plugin;
        this.mySQLConnectionManager = mySQLConnectionManager;

        final UnconvertedGroupStorage groupStorage = new UnconvertedGroupStorage(storage("GroupStorage"));
        final UnconvertedPermissionStorage permissionStorage = new UnconvertedPermissionStorage(storage("PermissionStorage"));
        final UnconvertedUserStorage userStorage = new UnconvertedUserStorage(storage("UserStorage"));

        // All three legacy stores must exist; if any one is missing, nothing is converted.
        final boolean oldDataExists = groupStorage.exists() && permissionStorage.exists() && userStorage.exists();
        // Any existing group, user or permission counts as new data, so conversion never merges
        // into or overwrites current data.
        final boolean newDataExists = plugin.getGroups().get().length != 0 || plugin.getUsers().getStream().count() != 0 || plugin.getPermissions().get().length != 0;

        if (!oldDataExists) return;

        if(newDataExists) {
            techClass.log("Will not convert old data because new data already exists. If you wish to convert your old data, remove all .json files");
            return;
        }

        // Players are kicked and logins refused because the conversion runs asynchronously and
        // permissions stay incomplete until it ends.
        Bukkit.getOnlinePlayers().forEach(player -> player.kickPlayer("§7Please reconnect in a minute"));

        Bukkit.getPluginManager().registerEvents(this, plugin);

        new BukkitRunnable(){
            @Override
            public void run() {
                UnconvertedGroup[] unconvertedGroups = groupStorage.getAll();
                UnconvertedPermission[] unconvertedPermissions = permissionStorage.getAll();
                UnconvertedUser[] unconvertedUsers = userStorage.getAll();

                int converted = 0;
                // When total is zero the loops never run, so no division by zero occurs. The
                // percentage uses integer division before rounding, e.g. 2 of 3 gives 200 / 3 =
                // 66.
                int total = unconvertedGroups.length + unconvertedPermissions.length + unconvertedUsers.length;

                for (UnconvertedGroup group : unconvertedGroups) {
                    // Empty prefix or suffix becomes null, and "*" for world or server means all,
                    // so it also becomes null. A server is indexed by its name's hashCode, and the
                    // legacy id is kept so user group references still match.
                    Group newGroup = plugin.newGroup(group.getName())
                            .setPrefix(group.getPrefix().length() == 0 ? null : group.getPrefix())
                            .setSuffix(group.getSuffix().length() == 0 ? null : group.getSuffix())
                            .setWorld(group.getWorld().equals("*") ? null : group.getWorld())

                            .setServer(group.getServer().equals("*") ? null : new IndexedServer(null, group.getServer().hashCode(), null, 0L))

                            .id(group.getId())
                            .setPriority(group.getPriority())
                            .setIcon(group.getIcon())
                            .create();

                    converted++;
                    tc.log(Math.round(converted * 100 / total) + "% - Converted Group: " + newGroup.getName());
                }

                for (UnconvertedPermission permission : unconvertedPermissions) {
                    Permission newPermission = plugin.newPermission(permission.getPermission(), new Holder(null, permission.getHolder()))
                            .setExpiration(permission.getExpiration())
                            .setPositive(permission.isPositive())

                            // BungeeCord is indexed as -1, other servers by their name's hash
                            .setServer(permission.getServer().equals("*") ? null :
                                    new IndexedServer(null, permission.getServer().equalsIgnoreCase("BungeeCord") ? -1 : permission.getServer().hashCode(), null, 0L))

                            .setWorld(permission.getWorld().equals("*") ? null : permission.getWorld())
                            .create();

                    converted++;
                    tc.log(Math.round(converted * 100 / total) + "% - Converted Permission: " + newPermission.getName());
                }

                for (UnconvertedUser user : unconvertedUsers) {
                    User newUser = plugin.registerUser(user.getUuid(), user.getPlayerName(), false);
                    newUser.setSuperadmin(user.isSuperadmin());

                    // Each group is attached as a placeholder Group carrying only the legacy id,
                    // which matches because groups kept their ids above.
                    user.getGroupData().forEach((groupId, expiration) -> newUser.addGroup(new Group(null,
                            groupId, 0, null,null, 0,null, false,null,null,null), expiration));

                    newUser.save();

                    converted++;
                    tc.log(Math.round(converted * 100 / total) + "% - Converted User: " + newUser.getName());
                }

                tc.log("Converting completed!");

                // Legacy stores are destroyed only after every record was converted. If the task
                // throws earlier, they remain and the login listener stays registered.
                groupStorage.destroy();
                permissionStorage.destroy();
                userStorage.destroy();

                // Lifts the login block set up in the constructor.
                HandlerList.unregisterAll(ConversionManager.this);
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * HIGHEST priority runs after lower-priority handlers, so their result does not override this
     * refusal.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void login(PlayerLoginEvent event) {
        event.disallow(PlayerLoginEvent.Result.KICK_OTHER, "§7Ultra Permissions is currently converting.. Check Console and dont restart");
    }

    /**
     * With a MySQL manager this reads the table "UP_" + fileName, e.g. "UP_GroupStorage".
     * Otherwise it reads the flat file fileName + ".dat".
     */
    private KeyedStorageInterpreter storage(String fileName) {
        if(mySQLConnectionManager != null)
            return new KeyedMySQL(tc.getMySQLConnectionManager(), "UP_" + fileName, new AsyncMySQLProcessor(tc));

        return new KeyedFlatFile(fileName + ".dat", tc);
    }
}
