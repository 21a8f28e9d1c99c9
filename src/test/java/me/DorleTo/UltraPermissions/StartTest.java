/*
 * Checks how the plugin picks its storage on start. With no settings file, it writes one with
 * mysql false and runs on flat files under the server name Server. With MySQL settings, it creates
 * its tables in the emptied test database and takes the server name Lobby from the file. With a
 * wrong password, it reports the failure, never prints the success message and leaves getStorage
 * null.
 */
package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class StartTest extends ServerTest {

    @Test
    public void firstStartWritesTheSettingsAndRunsOnFlatFiles() throws Exception {
        UltraPermissions plugin = start();

        YamlConfiguration settings = YamlConfiguration.loadConfiguration(new File(pluginFolder(), "settings.yml"));
        // The default true makes this fail if the written file has no mysql key at all, not just a
        // wrong value.
        assertFalse(settings.getBoolean("mysql", true));
        assertEquals("Server", plugin.getServerName());
        assertTrue(plugin.isEnabled());
        assertFalse(plugin.getStorage().isMySQL());
        assertTrue(output().contains("Successfully activated Ultra Permissions!"));
    }

    @Test
    public void startsOnMySQLWhenTheSettingsSaySo() throws Exception {
        emptyDatabase();
        settings(DB_PASSWORD, false);

        UltraPermissions plugin = start();

        assertTrue(plugin.getStorage().isMySQL());
        assertEquals("Lobby", plugin.getServerName());
        try (Connection connection = database()) {
            // The Groups table only exists after the start, because emptyDatabase dropped every
            // table beforehand.
            assertTrue(connection.getMetaData().getTables(DB_NAME, null, "UltraPermissions_Groups", null).next());
        }
        assertTrue(output().contains("Successfully activated Ultra Permissions!"));
    }

    @Test
    public void wrongMySQLCredentialsAreReported() throws Exception {
        settings("wrong-password", false);

        UltraPermissions plugin = start();

        assertTrue(output().contains("MySQL connection failed, check your credentials"));
        assertFalse(output().contains("Successfully activated"));
        assertNull(plugin.getStorage());
    }
}
