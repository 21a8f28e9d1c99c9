/*
 * Each test runs on the shared MySQL database, emptied first, and checks when rows inserted behind
 * the plugin's back reach Steve: alone on a login or on the quarter-hour timer, behind BungeeCord
 * only on a channel message.
 */
package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Before;
import org.junit.Test;

/**
 * Another server writes a permission for Steve straight into the shared MySQL database; this
 * server sees it once its cache is reloaded.
 */
public class CacheReloadTest extends ServerTest {

    /**
     * JUnit makes a new instance for each test, so ids restart at 100 in a freshly emptied table.
     */
    private int nextId = 100;

    @Before
    public void emptyTheDatabase() throws Exception {
        emptyDatabase();
    }

    private void writtenElsewhere(String node) throws Exception {
        // Steve must be online: his UUID is the holder, and the row grants the node positively on
        // every world and server with expiration 0.
        try (Connection connection = database(); PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO UltraPermissions_Permissions (id, holder, world, server, permission, positive, expiration) VALUES (?, ?, '*', '*', ?, '1', '0')")) {
            statement.setInt(1, nextId++);
            statement.setString(2, host.getPlayer("Steve").getUniqueId().toString());
            statement.setString(3, node);
            statement.executeUpdate();
        }
    }

    private boolean steveHas(String node) {
        return host.getPlayer("Steve").hasPermission(node);
    }

    @Test
    public void aSingleServerReloadsOnLoginAndEveryQuarterHour() throws Exception {
        settings(DB_PASSWORD, false);
        start();
        handle("join Steve");

        writtenElsewhere("login.use");
        assertFalse(steveHas("login.use"));
        handle("join Alex");
        assertTrue(steveHas("login.use"));

        writtenElsewhere("timer.use");
        // 17990 + 10 = 18000 ticks, the length of UpdateTime.QUARTER_HOUR: one step short, the
        // node is still missing.
        handle("wait 17990");
        assertFalse(steveHas("timer.use"));
        handle("wait 10");
        assertTrue(steveHas("timer.use"));
    }

    @Test
    public void behindBungeeCordWritesAreAnnouncedAndMessagesReload() throws Exception {
        settings(DB_PASSWORD, true);
        UltraPermissions plugin = start();

        plugin.createGroup("Vip").create();
        handle("wait 150");
        // With nobody online no plugin message goes out, since Bukkit plugin messages travel over
        // a player's connection.
        assertFalse(output().contains("plugin message"));

        handle("join Steve", "wait 100");
        assertTrue(output().contains("Steve -> plugin message on uperms:uperms: GROUP"));
        assertTrue(output().contains("Steve -> plugin message on uperms:uperms: USER"));

        writtenElsewhere("bungee.use");
        // Behind BungeeCord a login does not reload the cache; the PERMISSION message on
        // uperms:uperms does.
        handle("join Alex");
        assertFalse(steveHas("bungee.use"));
        handle("message Steve uperms:uperms PERMISSION");
        assertTrue(steveHas("bungee.use"));
    }
}
