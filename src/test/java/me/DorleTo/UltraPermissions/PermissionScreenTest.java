/*
 * Checks the permission screen opened by openGUI for a group and for a user. Each screen lists
 * only its holder's own permissions as paper items, coloured by sign, with server and world in the
 * lore.
 */
package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.junit.Test;

public class PermissionScreenTest extends ServerTest {

    @Test
    public void groupsAndUsersOpenAScreenOfTheirOwnPermissions() throws Exception {
        UltraPermissions plugin = start();
        handle("join Steve");
        UUID steve = host.getPlayer("Steve").getUniqueId();
        Group vip = plugin.createGroup("Vip").create();
        vip.createPermission("fly.use").create();
        // A negative node gets a different colour from fly.use, and its lore shows world nether.
        vip.createPermission("-kick.use").world("nether").create();
        User user = plugin.getUser(steve);
        user.addGroup(vip);
        user.createPermission("own.use").create();

        vip.openGUI().run(steve);

        assertTrue(output().contains("Steve <- screen \"§8Permissions of Vip\" (54 slots)\n  slot 0: PAPER \"§afly.use\" lore: §7Server: §e* / §7World: §e*\n"
                + "  slot 1: PAPER \"§c-kick.use\" lore: §7Server: §e* / §7World: §enether\n"));

        // Steve is in Vip, yet his screen shows only own.use in slot 0 and no slot 1, so group
        // permissions are not listed.
        user.openGUI().run(steve);

        String screen = output().substring(output().indexOf("Permissions of Steve"));
        assertTrue(screen.contains("(54 slots)\n  slot 0: PAPER \"§aown.use\""));
        assertFalse(screen.contains("slot 1:"));
    }
}
