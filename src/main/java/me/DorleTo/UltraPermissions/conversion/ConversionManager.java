/*
 * Moves permission data from the three legacy keyed stores (groups, permissions, users) into the
 * plugin's current storage, at construction. The constructor goes on only when all three legacy
 * stores exist and the plugin holds no groups, users or permissions yet. It then kicks online
 * players, registers itself as a listener that refuses every login, and starts an asynchronous
 * task. That task reads every legacy record and recreates groups first, then permissions, then
 * users, logging a running percentage. Finally it destroys the legacy stores and unregisters the
 * listener, so players can join again.
 */
package me.DorleTo.UltraPermissions.conversion;

import java.util.UUID;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedFlatFile;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedMySQL;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedStorageInterpreter;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.tpl.TechClass;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;
import me.DorleTo.UltraPermissions.tpl.storage.processors.AsyncMySQLProcessor;
import me.DorleTo.UltraPermissions.utility.PermissionCreator;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class ConversionManager implements Listener {

    private TechClass tc;
    private UltraPermissions plugin;
    /**
     * Only checked for null in storage(): non-null selects the MySQL tables, null the flat .dat
     * files.
     */
    private MySQLConnectionManager mySQLConnectionManager;

    public ConversionManager(TechClass techClass, UltraPermissions plugin, MySQLConnectionManager mySQLConnectionManager) {
        this.tc = techClass;
        this.plugin = plugin;
        this.mySQLConnectionManager = mySQLConnectionManager;

        // Each store is opened through storage(), so all three come from the same backend, e.g.
        // table UP_GroupStorage or file GroupStorage.dat.
        final UnconvertedGroupStorage groupStorage = new UnconvertedGroupStorage(storage("GroupStorage"));
        final UnconvertedPermissionStorage permissionStorage = new UnconvertedPermissionStorage(storage("PermissionStorage"));
        final UnconvertedUserStorage userStorage = new UnconvertedUserStorage(storage("UserStorage"));

        // All three legacy stores must exist; if any one is missing, no conversion starts and
        // nothing is changed.
        final boolean oldDataExists = groupStorage.exists() && permissionStorage.exists() && userStorage.exists();
        // A single existing group, user or permission counts as new data and blocks the
        // conversion, so legacy records are never added on top of current data.
        final boolean newDataExists = plugin.getGroups().get().length != 0 || plugin.getUsers().length != 0 || plugin.getPermissions().get().length != 0;

        if (!oldDataExists) return;

        if(newDataExists) {
            techClass.log("Will not convert old data because new data already exists. If you wish to convert your old data, remove all .json files");
            return;
        }

        // Kicking everyone and then refusing logins keeps players out while their permissions are
        // being rebuilt.
        Bukkit.getOnlinePlayers().forEach(player -> player.kickPlayer("§7Please reconnect in a minute"));

        // Stays registered until the last step of the task; if the task throws before then, logins
        // keep being refused.
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Runs off the server thread, so reading the legacy stores and creating the new records
        // does not block the game.
        new BukkitRunnable(){
            @Override
            public void run() {
                UnconvertedGroup[] unconvertedGroups = groupStorage.getAll();
                UnconvertedPermission[] unconvertedPermissions = permissionStorage.getAll();
                UnconvertedUser[] unconvertedUsers = userStorage.getAll();

                int converted = 0;
                // Used only as a divisor inside the loops, which never run when all three arrays
                // are empty, so a total of zero is never divided by.
                int total = unconvertedGroups.length + unconvertedPermissions.length + unconvertedUsers.length;

                for (UnconvertedGroup group : unconvertedGroups) {
                    // World and server stay names, "*" meaning all. The legacy id is kept so
                    // permission holders and user group references still match.
                    Group newGroup = plugin.createGroup(group.getName())
                            .prefix(group.getPrefix())
                            .suffix(group.getSuffix())
                            .world(group.getWorld())
                            .server(group.getServer())
                            .id(group.getId())
                            .priority(group.getPriority())
                            .icon(group.getIcon())
                            .create();

                    converted++;
                    // The integer division happens before Math.round, so with a total of 3 the
                    // logs read 33, 66 and 100.
                    tc.log(Math.round(converted * 100 / total) + "% - Converted Group: " + newGroup.getName());
                }

                // A holder of any other length must parse as an int, or Integer.parseInt throws,
                // the task stops and the legacy stores are left in place. The placeholder Group
                // carries only that id; its other arguments are null, 0 or false.
                for (UnconvertedPermission permission : unconvertedPermissions) {
                    // A 36 character holder is a user's UUID, anything else a group id, kept even
                    // for a group that no longer exists
                    PermissionCreator creator = permission.getHolder().length() == 36
                            ? new PermissionCreator(plugin, UUID.fromString(permission.getHolder()), permission.getPermission())
                            : plugin.createPermission(new Group(plugin, Integer.parseInt(permission.getHolder()), null, null, null, 0, null, false, null, null, null), permission.getPermission());

                    Permission newPermission = creator
                            .expiration(permission.getExpiration())
                            .polarity(permission.isPositive())

                            // The proxy's permissions are always on server "BungeeCord"
                            .server(permission.getServer().equalsIgnoreCase("BungeeCord") ? "BungeeCord" : permission.getServer())

                            .world(permission.getWorld())
                            .create();

                    converted++;
                    tc.log(Math.round(converted * 100 / total) + "% - Converted Permission: " + newPermission.getName());
                }

                for (UnconvertedUser user : unconvertedUsers) {
                    User newUser = plugin.createUser(user.getUuid(), user.getPlayerName(), false);
                    newUser.setSuperadmin(user.isSuperadmin());

                    // Groups are referenced by their legacy id, which they kept above, also one that
                    // no longer exists.
                    newUser.getGroupExpirations().putAll(user.getGroupData());

                    // Saved only after the superadmin flag and group expirations are set, so the
                    // stored user includes both.
                    newUser.save();

                    converted++;
                    tc.log(Math.round(converted * 100 / total) + "% - Converted User: " + newUser.getName());
                }

                tc.log("Converting completed!");

                // Reached only after all three loops finish without an exception, so a failed run
                // leaves the legacy data in place.
                groupStorage.destroy();
                permissionStorage.destroy();
                userStorage.destroy();

                // Lifts the login block the constructor set up.
                HandlerList.unregisterAll(ConversionManager.this);
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * HIGHEST priority makes this handler run after lower-priority ones, so its refusal overrides
     * their results.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void login(PlayerLoginEvent event) {
        event.disallow(PlayerLoginEvent.Result.KICK_OTHER, "§7Ultra Permissions is currently converting.. Check Console and dont restart");
    }

    /**
     * Picks the legacy backend: a KeyedMySQL table prefixed UP_ when a MySQL connection manager
     * was given, otherwise a KeyedFlatFile named after the store with a .dat suffix.
     */
    private KeyedStorageInterpreter storage(String fileName) {
        if(mySQLConnectionManager != null)
            return new KeyedMySQL(tc.getMySQLConnectionManager(), "UP_" + fileName, new AsyncMySQLProcessor(tc));

        return new KeyedFlatFile(fileName + ".dat", tc);
    }
}
