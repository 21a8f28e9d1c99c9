/*
 * Tests the plugin's public API on a server that ServerTest's start() brings up: creating, finding
 * and removing groups, users and permissions, and the filters of the group and permission
 * collections.
 */
package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.tpl.XMaterial;

import org.junit.Test;

public class ApiTest extends ServerTest {

    @Test
    public void createSaveLookUpAndRemove() throws Exception {
        UltraPermissions plugin = start();
        UUID uuid = UUID.randomUUID();

        Group admin = plugin.createGroup("Admin").priority(10).prefix("[A]").suffix("!").icon(XMaterial.ANVIL).server("Lobby").world("world").create();
        Group member = plugin.createGroup("Member").defaultGroup(true).create();
        User user = plugin.createUser(uuid, "Steve", true);
        // The node string carries server and sign: "Lobby:-fly.use" becomes the negative node
        // fly.use on server Lobby, as the asserts below expect.
        Permission fly = user.createPermission("Lobby:-fly.use").create();
        Permission kick = plugin.createPermission(admin, "kick.use").create();

        // Group ids start at 1 and follow the order of creation.
        assertEquals(1, admin.getId());
        assertEquals(2, member.getId());
        // Lookups by name ignore case: "admin" finds Admin and "STEVE" finds Steve.
        assertEquals(admin, plugin.getGroup("admin"));
        assertEquals(member, plugin.getGroup(2));
        assertEquals("[A]", plugin.getGroup(1).getPrefix());
        assertEquals(XMaterial.ANVIL, plugin.getGroup(1).getIcon());
        assertEquals(user, plugin.getUser("STEVE"));
        assertEquals(user, plugin.getUser(uuid));

        assertEquals("fly.use", fly.getName());
        assertEquals("Lobby", fly.getServer());
        assertFalse(fly.isPositive());
        assertEquals(user, fly.getPlayerHolder());
        assertNull(fly.getGroupHolder());
        assertEquals(admin, kick.getGroupHolder());
        // Permission ids are counted apart from group ids: fly.use took 1, so kick.use gets 2.
        assertEquals(2, kick.getId());

        plugin.remove(admin);
        plugin.remove(kick);
        plugin.remove(user);
        assertNull(plugin.getGroup("Admin"));
        assertNull(plugin.getUser(uuid));
        // Removing Steve leaves his fly.use in the list, the only entry once kick.use is gone.
        assertEquals("fly.use", plugin.getPermissions().get()[0].getName());
        assertEquals(1, plugin.getPermissions().get().length);
    }

    @Test
    public void aGroupCreatedAfterTheHighestWasRemovedStartsWithoutItsPermissionsAndMembers() throws Exception {
        UltraPermissions plugin = start();
        Group admin = plugin.createGroup("Admin").create();
        admin.createPermission("admin.kick").create();
        User steve = plugin.createUser(UUID.randomUUID(), "Steve", false);
        steve.addGroup(admin);
        steve.save();
        plugin.remove(admin);

        Group guest = plugin.createGroup("Guest").create();

        assertEquals(0, guest.getPermissions().get().length);
        assertTrue(steve.getActiveGroups().isEmpty());
    }

    @Test
    public void collectionsFilterWhatTheyAreAskedFor() throws Exception {
        // The same settings as the flat-file conversion cases: no password and no BungeeCord.
        settings(null, false);
        UltraPermissions plugin = start();
        Group low = plugin.createGroup("Low").priority(1).defaultGroup(true).create();
        Group high = plugin.createGroup("High").priority(5).server("Lobby").create();
        plugin.createGroup("Other").priority(3).server("Survival").create();
        User user = plugin.createUser(UUID.randomUUID(), "Steve", true);
        Permission own = user.createPermission("own.use").create();
        Permission bungee = high.createPermission("BungeeCord:-alert").create();

        assertEquals("Low", plugin.getGroups().get()[0].getName());
        // bestToWorst puts High, the highest priority at 5, first.
        assertEquals("High", plugin.getGroups().bestToWorst().get()[0].getName());
        assertArrayEquals(new Group[]{low}, plugin.getGroups().defaults().get());
        // thisServer keeps Low, which sets no server, and High on Lobby, and drops Other on
        // Survival, so the server under test counts as Lobby.
        assertArrayEquals(new Group[]{low, high}, plugin.getGroups().thisServer().get());

        assertEquals(own.getId(), plugin.getPermissions().users(user).get()[0].getId());
        assertEquals(bungee.getId(), plugin.getPermissions().groups(plugin.getGroup("High")).get()[0].getId());
        // "BungeeCord:-alert" passes both bungee() and negatives(), so the filters chain.
        assertEquals(bungee.getId(), plugin.getPermissions().bungee().negatives().get()[0].getId());
        // thisServer(true) finds own.use, which sets no server, while thisServer(false) below
        // finds nothing.
        assertEquals(own.getId(), plugin.getPermissions().spigot().thisServer(true).get()[0].getId());
        assertEquals(0, plugin.getPermissions().thisServer(false).get().length);
    }
}
