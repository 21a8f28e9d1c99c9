/*
 * Checks what joining does to stored users. A new player gets a saved user in the default groups,
 * and the plugin's permissible answers their checks. A known UUID joining under a new name renames
 * the one stored user. Players already online when a reload enables the plugin get the same
 * treatment. restart rereads storage to show that each change was saved.
 */
package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.UUID;

import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.junit.Test;

public class LoginTest extends ServerTest {

    @Test
    public void newPlayerGetsASavedUserInTheDefaultGroupsAndThePluginsPermissible() throws Exception {
        UltraPermissions plugin = start();
        Group member = plugin.createGroup("Member").defaultGroup(true).create();
        plugin.createGroup("Admin").create();
        member.createPermission("chat.use").create();

        handle("join Steve");

        // Only Member is marked default, so Admin must not be added.
        assertEquals(Arrays.asList(member), plugin.getUser("Steve").getActiveGroups());
        assertTrue(host.getPlayer("Steve").hasPermission("chat.use"));
        assertTrue(output().contains("Steve joined"));

        plugin = restart();
        assertEquals(Arrays.asList(member), plugin.getUser("Steve").getActiveGroups());
    }

    @Test
    public void returningPlayerUnderANewNameIsRenamed() throws Exception {
        UltraPermissions plugin = start();
        UUID uuid = UUID.randomUUID();

        // Same UUID under two names. The second join must update the existing user, not add a
        // second one.
        handle("join Steve " + uuid, "leave Steve", "join Stevie " + uuid);

        assertEquals(1, plugin.getUsers().length);
        assertEquals("Stevie", plugin.getUser(uuid).getName());
        assertEquals("Stevie", restart().getUser(uuid).getName());
    }

    @Test
    public void playersOnlineAtEnableAreHandledTheSame() throws Exception {
        UltraPermissions plugin = start();
        plugin.createGroup("Member").defaultGroup(true).create().createPermission("chat.use").create();
        handle("join Steve");
        // Removing the user leaves Steve online with no record, so only the reload's pass over
        // online players can create it again.
        plugin.remove(plugin.getUser("Steve"));

        handle("reload");

        // Read through UltraPermissions.i, the instance that is current after the reload.
        User user = UltraPermissions.i.getUser("Steve");
        assertNotNull(user);
        assertEquals("Member", user.getActiveGroups().get(0).getName());
        assertTrue(host.getPlayer("Steve").hasPermission("chat.use"));
    }
}
