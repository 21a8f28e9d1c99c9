/*
 * Checks that the plugin fires a DataModificationEvent for each save and each removal of a group,
 * permission or user, in the order of the calls. The test registers itself as a listener and
 * records each event's type in a list. It then compares that list with three saves followed by
 * three removals.
 */
package me.DorleTo.UltraPermissions;

import static me.DorleTo.UltraPermissions.events.DataModificationEvent.DataType.GROUP;
import static me.DorleTo.UltraPermissions.events.DataModificationEvent.DataType.PERMISSION;
import static me.DorleTo.UltraPermissions.events.DataModificationEvent.DataType.USER;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.DorleTo.UltraPermissions.events.DataModificationEvent;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.Test;

public class DataModificationEventTest extends ServerTest implements Listener {

    /**
     * modified fills this list in delivery order. The assertion compares whole sequences, so one
     * event too many or too few for any call, or one out of order, fails the test.
     */
    private List<DataModificationEvent.DataType> types = new ArrayList<>();

    @EventHandler
    public void modified(DataModificationEvent event) {
        types.add(event.getType());
    }

    @Test
    public void eachSaveAndRemovalFiresAnEventOfItsType() throws Exception {
        UltraPermissions plugin = start();
        Bukkit.getPluginManager().registerEvents(this, plugin);

        Group group = plugin.createGroup("Vip").create();
        Permission permission = group.createPermission("fly.use").create();
        User user = plugin.createUser(UUID.randomUUID(), "Steve", true);
        plugin.remove(permission);
        plugin.remove(group);
        plugin.remove(user);

        assertEquals(Arrays.asList(GROUP, PERMISSION, USER, PERMISSION, GROUP, USER), types);
    }
}
