/*
 * Checks that the permission database is built from the YAML files in the plugin's
 * PermissionDatabase folder, read as plugin, then category, then node keys. notes.txt has another
 * extension and must be ignored. Results are rendered as sorted strings, so the comparison does
 * not depend on load order.
 */
package me.DorleTo.UltraPermissions;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.Test;

public class PermissionDatabaseTest extends ServerTest {

    @Test
    public void servesThePermissionsOfTheFilesInItsFolder() throws Exception {
        File folder = new File(pluginFolder(), "PermissionDatabase");
        folder.mkdirs();
        // Node keys map '_' to '.', '-' to '_' and '~' to '-', so essentials_tp-other~self becomes
        // essentials.tp_other-self. A node without a description gets a fixed default text, and
        // one without commands gets an empty list.
        Files.write(new File(folder, "essentials.yml").toPath(), ("author: Someone\nEssentials:\n  Teleport:\n"
                + "    essentials_tp:\n      description: Teleport to a player\n      commands:\n      - /tp\n"
                + "    essentials_tp-other~self:\n      commands:\n      - /tpo\n").getBytes(UTF_8));
        Files.write(new File(folder, "kits.yml").toPath(), "Kits:\n  Use:\n    kits_use:\n      description: Use kits\n".getBytes(UTF_8));
        Files.write(new File(folder, "notes.txt").toPath(), "not a database file".getBytes(UTF_8));

        String permissions = start().getPermissionDatabase().getPermissions().stream()
                .map(info -> info.getPlugin() + "/" + info.getCategory() + "/" + info.getPermission() + "/" + info.getDescription() + "/" + info.getCommands())
                .sorted().collect(Collectors.joining("\n"));

        assertEquals("Essentials/Teleport/essentials.tp/Teleport to a player/[/tp]\n"
                + "Essentials/Teleport/essentials.tp_other-self/An unknown description/[/tpo]\n"
                + "Kits/Use/kits.use/Use kits/[]", permissions);
    }
}
