package me.DorleTo.UltraPermissions;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraPermissions.storage.objects.Permission;

/**
 * Writes old data the way the old stores read it. A row is its columns joined by '|'.
 */
public abstract class LegacyDataTest extends ServerTest {

    static final String ALICE = "00000000-0000-0000-0000-00000000000a", BOB = "00000000-0000-0000-0000-00000000000b";

    /** A YAML file in the plugin folder, each row under its first column (keyed) or under "0", "1", .. */
    void file(String name, boolean keyed, String... rows) throws IOException {
        StringBuilder yaml = new StringBuilder();
        for (int i = 0; i < rows.length; i++) {
            List<String> columns = new ArrayList<>(Arrays.asList(rows[i].split("\\|", -1)));
            yaml.append('\'').append(keyed ? columns.remove(0) : i + "").append("': [")
                    .append(columns.stream().map(c -> "'" + c + "'").collect(Collectors.joining(", "))).append("]\n");
        }
        pluginFolder().mkdirs();
        Files.writeString(new File(pluginFolder(), name).toPath(), yaml);
    }

    /** A table of text columns (names joined by ',') holding the rows. */
    static void table(String name, String columns, String... rows) throws SQLException {
        try (Connection connection = database()) {
            connection.createStatement().executeUpdate("CREATE TABLE " + name + " (`" + columns.replace(",", "` TEXT, `") + "` TEXT)");
            for (String row : rows) {
                String[] values = row.split("\\|", -1);
                PreparedStatement insert = connection.prepareStatement("INSERT INTO " + name + " VALUES (?" + ", ?".repeat(values.length - 1) + ")");
                for (int i = 0; i < values.length; i++)
                    insert.setString(i + 1, values[i]);
                insert.executeUpdate();
            }
        }
    }

    /** The one permission with this node, as "holder world server positive expiration". */
    static String permission(UltraPermissions plugin, String node) {
        Permission[] found = plugin.getPermissions().exact(node).get();
        assertEquals(node, 1, found.length);
        Permission p = found[0];
        return p.getHolder() + " " + p.getWorld() + " " + p.getServer() + " " + p.isPositive() + " " + p.getExpiration();
    }
}
