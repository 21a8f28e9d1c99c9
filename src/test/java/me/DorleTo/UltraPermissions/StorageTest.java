/*
 * Writes a set of groups, a user and a permission, restarts, and checks that all of it comes back:
 * on flat files, on MySQL, and across transfers between the two. createData and assertData form a
 * pair, in that each value set in one is checked in the other, so a field lost while saving or
 * loading fails the test. The connection test checks that a start which fails on an altered table
 * leaves the database's connection count unchanged.
 */
package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.UUID;

import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.tpl.XMaterial;

import org.junit.Test;

public class StorageTest extends ServerTest {

    private static final UUID STEVE = UUID.randomUUID();

    private void createData(UltraPermissions plugin) {
        Group base = plugin.createGroup("Base").create();
        Group vip = plugin.createGroup("Vip").priority(4).prefix("[V]").suffix("*").icon(XMaterial.DIAMOND_PICKAXE).defaultGroup(true).inherits(base).server("Lobby").create();
        User user = plugin.createUser(STEVE, "Steve", false);
        user.setSuperadmin(true);
        user.addGroup(vip, 4102444800000L);
        user.save();
        // The node Lobby:-fly.use is read back as name fly.use, server Lobby and isPositive false,
        // so the server part before the colon and the leading minus must both be split off.
        vip.createPermission("Lobby:-fly.use").world("nether").expiration(4102444800000L).create();
    }

    private void assertData(UltraPermissions plugin) {
        Group vip = plugin.getGroup("Vip");
        // Vip is the second group created, after Base, so it gets id 2, the key that
        // getGroupExpirations is read with below.
        assertEquals(2, vip.getId());
        assertEquals(4, vip.getPriority());
        // No world was set for Vip, so the trailing * means an unset world reads back as *.
        assertEquals("[V]*Lobby*", vip.getPrefix() + vip.getSuffix() + vip.getServer() + vip.getWorld());
        assertEquals(XMaterial.DIAMOND_PICKAXE, vip.getIcon());
        assertTrue(vip.isDefault());
        // The inherited group Base is expected at index 1 of Vip's inheritance tree.
        assertEquals(plugin.getGroup("Base"), vip.getInheritanceTree().get(1));

        User user = plugin.getUser(STEVE);
        assertTrue(user.isSuperadmin());
        assertEquals(4102444800000L, (long) user.getGroupExpirations().get(2));

        // Taking element 0 relies on Vip having only the one permission made in createData.
        Permission fly = plugin.getPermissions().groups(vip).get()[0];
        assertEquals("fly.use|Lobby|nether|false|4102444800000",
                fly.getName() + "|" + fly.getServer() + "|" + fly.getWorld() + "|" + fly.isPositive() + "|" + fly.getExpiration());
    }

    @Test
    public void flatFilesKeepTheDataOverARestart() throws Exception {
        createData(start());

        assertData(restart());
    }

    @Test
    public void mySQLKeepsTheDataOverARestart() throws Exception {
        emptyDatabase();
        settings(DB_PASSWORD, false);
        createData(start());

        assertData(restart());
    }

    @Test
    public void aTableThatCannotBeReadLeavesNoConnectionOpen() throws Exception {
        emptyDatabase();
        settings(DB_PASSWORD, false);
        createData(start());
        // The host is stopped before the ALTER so the plugin holds no connection, and the count
        // taken next is the baseline without it.
        host.stop();
        try (Connection connection = database()) {
            // An older layout, one column short
            connection.createStatement().executeUpdate("ALTER TABLE UltraPermissions_Groups DROP COLUMN icon");
        }
        int connections = connections();

        start();

        // The start fails on reading the altered table; if it left a connection open, this second
        // count would be higher.
        assertEquals(connections, connections());
    }

    @Test
    public void transfersCopyEverythingBetweenFlatFilesAndMySQL() throws Exception {
        emptyDatabase();
        createData(start());
        settings(DB_PASSWORD, false);
        // The database was emptied and the data so far lives in flat files, so this MySQL start
        // sees none of it; only Leftover is created here.
        UltraPermissions plugin = restart();
        plugin.createGroup("Leftover").create();

        // The transfer replaces the MySQL contents, so Leftover is gone and only Base and Vip
        // remain, which is why 2 groups are expected after the restart.
        plugin.getStorage().transferFlatFileToMySQL();
        assertData(restart());
        assertEquals(2, UltraPermissions.i.getGroups().get().length);

        UltraPermissions.i.createGroup("OnlyInMySQL").create();
        // Copies all three MySQL groups, OnlyInMySQL included, to flat files; switching the
        // settings back to flat files and restarting then shows that they arrived.
        UltraPermissions.i.getStorage().transferMySQLToFlatFile();
        settings(null, false);
        plugin = restart();
        assertFalse(plugin.getStorage().isMySQL());
        assertData(plugin);
        assertEquals(3, plugin.getGroups().get().length);
    }
}
