/*
 * Checks migration from the older data layout: flat YAML files written by file, and MySQL tables
 * written by table. Each test places the old data, then starts or restarts the plugin so migration
 * runs on enable. It then compares groups, users and permissions as read back through the plugin.
 * The flat-file test also covers mapping old rows onto records that already exist, and that a
 * removal survives a further restart. The last test covers a table whose layout cannot be read.
 */
package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.DorleTo.UltraPermissions.migration.uperms2migration.UltraPermissions2Migration;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.junit.Test;

public class MigrationTest extends LegacyDataTest {

    /**
     * Column order of old group rows; each row string lists its values in this order, separated by
     * '|'.
     */
    static final String GROUPS = "id,groupName,prefix,suffix,isDefault,inherits,sortid,icon";
    static final String USERS = "uuid,playerName,isSuperadmin,prefix,suffix,groupId,subGroups,previousGroupId,expiration";

    @Test
    public void migratesTheFlatFilesOnceReusingWhatExists() throws Exception {
        settings(null, false);
        UltraPermissions plugin = start();
        // Mod exists before migration with its own prefix and priority. The old Mod row must map
        // onto it instead of adding a fourth group, and prefix "old" must survive.
        Group mod = plugin.createGroup("Mod").prefix("old").priority(9).create();
        plugin.createPermission(mod, "Lobby:kick.use").create();
        plugin.createUser(UUID.fromString(BOB), "Bob", true);
        new File(pluginFolder(), "system.yml").delete();
        // Old group ids 1, 2 and 3. Admin's inherits value "1,3" refers to Default and Mod by
        // those ids.
        file("GroupDataStorage.dat", false, "1|Default|&7||1||5|PAPER", "2|Admin|&c[A]|&f|0|1,3|1|NETHERITE_SWORD", "3|Mod|&9||0|1|3|ARROW");
        // Bob already exists from createUser above, so his row's prefix and group are not applied.
        // Alice's main group 2 (Admin) takes the row's expiration, and her subgroup 3 (Mod) gets
        // 0.
        file("UserDataStorage.dat", false, ALICE + "|Alice|1|pa|sa|2|3|1|4102444800000", BOB + "|Bob|0|bp||1||1|0");
        // A leading "world_nether:" is read as the world and a leading '-' as a negative node.
        // Holders are old group ids or user UUIDs.
        file("PermissionDataStorage.dat", false, "1|chat.use|0", "2|world_nether:-fly.use|0", ALICE + "|-build.place|4102444800000",
                "3|kick.use|0", BOB + "|bob.node|0");

        plugin = restart();

        Group admin = plugin.getGroup("Admin"), def = plugin.getGroup("Default");
        assertEquals(3, plugin.getGroups().get().length);
        // Mod keeps the priority 9 it had before migration.
        assertEquals(List.of(1, 3, 9), List.of(admin.getPriority(), def.getPriority(), plugin.getGroup("Mod").getPriority()));
        assertEquals("&c[A] &f NETHERITE_SWORD false", admin.getPrefix() + " " + admin.getSuffix() + " " + admin.getIcon() + " " + admin.isDefault());
        assertEquals("&7 PAPER true", def.getPrefix() + " " + def.getIcon() + " " + def.isDefault());
        assertEquals("old", plugin.getGroup("Mod").getPrefix());
        // Old ids 1 and 3 become the new ids of Default and the existing Mod.
        assertEquals(List.of(def.getId(), mod.getId()), admin.getInherits());

        User alice = plugin.getUser(UUID.fromString(ALICE)), bob = plugin.getUser(UUID.fromString(BOB));
        assertEquals("Alice true pa sa", alice.getName() + " " + alice.isSuperadmin() + " " + alice.getPrefix() + " " + alice.getSuffix());
        assertEquals(Map.of(admin.getId(), 4102444800000L, mod.getId(), 0L), alice.getGroupExpirations());
        assertTrue(bob.getGroupExpirations().isEmpty() && bob.getPrefix().isEmpty());

        // Flat-file permissions land on server Lobby. kick.use must exist exactly once, so the old
        // row for Mod matches the permission created before migration instead of duplicating it.
        assertEquals(def.getId() + " * Lobby true 0", permission(plugin, "chat.use"));
        assertEquals(admin.getId() + " world_nether Lobby false 0", permission(plugin, "fly.use"));
        assertEquals(ALICE + " * Lobby false 4102444800000", permission(plugin, "build.place"));
        assertEquals(mod.getId() + " * Lobby true 0", permission(plugin, "kick.use"));
        assertEquals(BOB + " * Lobby true 0", permission(plugin, "bob.node"));

        // Alice is in Admin, which inherits chat.use from Default.
        handle("join Alice " + ALICE, "check Alice chat.use");
        assertTrue(output().contains("Alice has chat.use: true"));

        // Admin must stay gone after the restart, so the old files are not applied a second time.
        plugin.remove(admin);
        plugin = restart();
        assertNull(plugin.getGroup("Admin"));
    }

    @Test
    public void migratesTheMySQLTablesWithGlobalBungeeAndLocalPermissions() throws Exception {
        emptyDatabase();
        settings(DB_PASSWORD, false);
        table("GroupDataStorage", GROUPS, "4|Staff|&e|&r|0||2|PLAYER_HEAD");
        table("UserDataStorage", USERS, ALICE + "|Alice|0|||4||1|0");
        // Rows from PermissionDataStorage get server "*" and rows from the BungeeCord table get
        // BungeeCord. The .dat row written next gets the local server, Lobby.
        table("PermissionDataStorage", "holder,permission,expiration", "4|global.node|0", ALICE + "|survival:-global.neg|0");
        table("BungeePermissionDataStorage", "holder,permission,expiration", "4|bungee.node|0");
        file("PermissionDataStorage.dat", false, "4|local.node|0");

        UltraPermissions plugin = start();

        Group staff = plugin.getGroup("Staff");
        assertEquals("1 &e &r PLAYER_HEAD", staff.getPriority() + " " + staff.getPrefix() + " " + staff.getSuffix() + " " + staff.getIcon());
        assertEquals(Map.of(staff.getId(), 0L), plugin.getUser(UUID.fromString(ALICE)).getGroupExpirations());
        assertEquals(staff.getId() + " * * true 0", permission(plugin, "global.node"));
        assertEquals(ALICE + " survival * false 0", permission(plugin, "global.neg"));
        assertEquals(staff.getId() + " * BungeeCord true 0", permission(plugin, "bungee.node"));
        assertEquals(staff.getId() + " * Lobby true 0", permission(plugin, "local.node"));
    }

    @Test
    public void aTableThatCannotBeReadStopsTheMigrationAndLeavesItToRunAgainWithNoConnectionLeft() throws Exception {
        emptyDatabase();
        settings(DB_PASSWORD, false);
        // An older layout, one column short
        table("GroupDataStorage", GROUPS.substring(0, GROUPS.lastIndexOf(',')), "4|Staff|&e|&r|0||2");
        // Count of open connections before start, so the check afterwards shows the failed
        // migration closed every connection it opened.
        int connections = connections();

        start();

        assertTrue(output().contains("Error occurred while enabling UltraPermissions"));
        // The failure leaves the migration eligible, so it can run again on the next start.
        assertTrue(UltraPermissions2Migration.isEligible());
        assertEquals(connections, connections());
    }
}
