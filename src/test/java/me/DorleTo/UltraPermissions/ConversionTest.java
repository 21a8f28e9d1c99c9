/*
 * Checks the conversion of the old storage, from .dat files or from MySQL tables prefixed UP_,
 * into the current one: every group, permission and user keeps its id and values, players are
 * kicked or refused while it runs, and the old store is removed afterwards. With a store missing
 * or with data already present, nothing is converted. The test instance also listens for
 * DataModificationEvent to record each change.
 */
package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.DorleTo.UltraPermissions.events.DataModificationEvent;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.Test;

import stubs.bukkit.BukkitHost;

public class ConversionTest extends LegacyDataTest implements Listener {

    /**
     * Synchronized, because the handler adds entries on a thread other than the one reading them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @EventHandler
    public void modified(DataModificationEvent event) {
        events.add(event.getType() + " " + event.isAsynchronous());
    }

    // Group 7 no longer exists: its permission and Alice's membership are kept by id all the same
    static final String[] GROUPS = {"5|Default|*|*|1||1|&7||PAPER", "9|Admin|Lobby|*|3|5|0|&c|&f|DIAMOND_PICKAXE"};
    /**
     * Columns id|holder|server|world|permission|positive|expiration, as in the
     * UP_PermissionStorage table below; holder 7 is the missing group and ALICE a user.
     */
    static final String[] PERMISSIONS = {"1|5|*|*|chat.use|1|0", "2|9|BUNGEECORD|*|bungee.alert|1|0", "3|" + ALICE + "|*|world_nether|fly.use|0|7", "4|7|*|*|gone.use|1|0"};
    /**
     * Columns uuid|playerName|superadmin|groups|prefix|suffix; the groups map comes back unchanged
     * as getGroupExpirations.
     */
    static final String USER = ALICE + "|Alice|1|{\"map\":{\"9\":4102444800000,\"5\":0,\"7\":0}}|pa|sa";

    @Test
    public void convertsTheLegacyFilesWithPlayersKickedMeanwhile() throws Exception {
        settings(null, false);
        // The host is made without start() so that Bob is online before the plugin loads.
        host = new BukkitHost(server);
        handle("join Bob");
        file("GroupStorage.dat", true, GROUPS);
        file("PermissionStorage.dat", true, PERMISSIONS);
        file("UserStorage.dat", true, USER);

        host.loadPlugin(new File("target/classes"));
        host.awaitAsync();
        UltraPermissions plugin = UltraPermissions.i;

        assertTrue(output().contains("Bob was kicked: §7Please reconnect in a minute"));
        Group admin = plugin.getGroup(9);
        assertEquals("Admin Lobby * 3 &c &f DIAMOND_PICKAXE", admin.getName() + " " + admin.getServer() + " " + admin.getWorld() + " " + admin.getPriority()
                + " " + admin.getPrefix() + " " + admin.getSuffix() + " " + admin.getIcon());
        assertEquals("Default", plugin.getGroup(5).getName());
        assertEquals("5 * * true 0", permission(plugin, "chat.use"));
        // BUNGEECORD is read back as BungeeCord; the helper prints holder, world, server, positive
        // and expiration, so the row's server-then-world order appears swapped.
        assertEquals("9 * BungeeCord true 0", permission(plugin, "bungee.alert"));
        assertEquals(ALICE + " world_nether * false 7", permission(plugin, "fly.use"));
        assertEquals("7 * * true 0", permission(plugin, "gone.use"));
        User alice = plugin.getUser(UUID.fromString(ALICE));
        assertEquals("Alice true", alice.getName() + " " + alice.isSuperadmin());
        assertEquals(Map.of(9, 4102444800000L, 5, 0L, 7, 0L), alice.getGroupExpirations());
        // Seven records in all (2 groups, 4 permissions, 1 user): Admin is 2 of 7 = 28.57, printed
        // as 28%; fly.use is 5 of 7 = 71.4, printed as 71%.
        assertTrue(output().contains("28% - Converted Group: Admin\n"));
        assertTrue(output().contains("71% - Converted Permission: fly.use\n"));
        assertTrue(output().contains("100% - Converted User: Alice\n[UltraPermissions] Converting completed!"));
        for (String name : new String[]{"GroupStorage.dat", "PermissionStorage.dat", "UserStorage.dat"})
            assertFalse(name, new File(pluginFolder(), name).exists());

        // Alice is in group 5, which holds chat.use, so the converted membership and permission
        // work together.
        handle("join Alice " + ALICE, "check Alice chat.use");
        assertTrue(output().contains("Alice has chat.use: true"));
    }

    @Test
    public void refusesLoginsUntilTheMySQLTablesAreConvertedAndDropped() throws Exception {
        emptyDatabase();
        settings(DB_PASSWORD, false);
        table("UP_GroupStorage", "id,name,server,world,setPriority,inherits,isDefault,prefix,suffix,setIcon", GROUPS);
        table("UP_PermissionStorage", "id,holder,server,world,permission,positive,expiration", PERMISSIONS);
        table("UP_UserStorage", "uuid,playerName,superadmin,groups,prefix,suffix", USER);

        try (Connection lock = database()) {
            // The conversion waits for the lock to read the groups
            lock.createStatement().execute("LOCK TABLES UP_GroupStorage WRITE");
            start();
            handle("join Alice " + ALICE);
            assertTrue(output().contains("Alice was refused: §7Ultra Permissions is currently converting"));
            // Registered while the lock still holds, so no conversion event can fire before the
            // listener is in place.
            Bukkit.getPluginManager().registerEvents(this, UltraPermissions.i);
        }
        // Closing the lock connection releases the table lock and lets the conversion go on;
        // awaitAsync waits for it to finish.
        host.awaitAsync();
        // Fired from the conversion's own thread, so asynchronous, as a Bukkit server requires
        assertEquals("GROUP true, GROUP true, PERMISSION true, PERMISSION true, PERMISSION true, PERMISSION true, USER true", String.join(", ", events));

        handle("join Alice " + ALICE, "check Alice bungee.alert");
        assertTrue(output().contains("Alice joined"));
        assertEquals("9 * BungeeCord true 0", permission(UltraPermissions.i, "bungee.alert"));
        try (Connection connection = database()) {
            // No table matching UP_% is left once the conversion has dropped them.
            assertFalse(connection.getMetaData().getTables(DB_NAME, null, "UP_%", null).next());
        }
    }

    @Test
    public void leavesEverythingAloneWithAStoreMissingOrCurrentData() throws Exception {
        settings(null, false);
        // Only two of the three legacy files exist, so the first start converts nothing and no
        // group appears.
        file("GroupStorage.dat", true, GROUPS);
        file("PermissionStorage.dat", true, PERMISSIONS);
        UltraPermissions plugin = start();
        handle("join Bob");
        assertEquals(0, plugin.getGroups().get().length);

        file("UserStorage.dat", true, USER);
        // With all three files present now, the restart still refuses, because new data already
        // exists.
        plugin = restart();
        host.awaitAsync();

        assertTrue(output().contains("Will not convert old data because new data already exists"));
        assertNull(plugin.getGroup(9));
        // Both legacy files stay on disk, and nothing is converted or kicked.
        assertTrue(new File(pluginFolder(), "GroupStorage.dat").exists() && new File(pluginFolder(), "UserStorage.dat").exists());
        assertFalse(output().contains("Converted") || output().contains("kicked"));
    }
}
