/*
 * Checks how player.hasPermission is answered for a joined player. It covers own, group and
 * inherited nodes, expiry, server and world scope, wildcards, negatives, and Bukkit child
 * permissions. joinSteve writes permissions.yml before start so the children are known, then joins
 * Steve. assertChecks splits each "node=expected" string and compares the expected value with the
 * player's answer.
 */
package me.DorleTo.UltraPermissions;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.junit.Before;
import org.junit.Test;

/**
 * player.hasPermission, answered by the plugin's permissible for a player on server "Lobby".
 */
public class PermissionCheckTest extends ServerTest {

    private UltraPermissions plugin;
    private User steve;

    @Before
    public void joinSteve() throws Exception {
        settings(null, false);
        // kit.all grants kit.a and denies kit.b. kit.a in turn lists kit.c, so granting kit.all
        // reaches kit.c through kit.a.
        Files.write(new File(server, "permissions.yml").toPath(),
                "kit.all:\n  children:\n    kit.a: true\n    kit.b: false\nkit.a:\n  children: [kit.c]\n".getBytes(UTF_8));
        plugin = start();
        handle("join Steve");
        steve = plugin.getUser("Steve");
    }

    private void assertChecks(String... checks) {
        for (String check : checks) {
            String[] permissionAndResult = check.split("=");
            // The whole check string is the assertion message, so a failure names the node.
            assertEquals(check, Boolean.parseBoolean(permissionAndResult[1]), host.getPlayer("Steve").hasPermission(permissionAndResult[0]));
        }
    }

    @Test
    public void ownGroupAndInheritedGroupPermissionsCount() {
        Group base = plugin.createGroup("Base").create();
        Group vip = plugin.createGroup("Vip").inherits(base).create();
        base.createPermission("base.use").create();
        vip.createPermission("vip.use").create();
        steve.createPermission("own.use").create();
        // The expiration is a second in the past, so the node must already count as lapsed.
        steve.createPermission("old.use").expiration(System.currentTimeMillis() - 1000).create();

        // OWN.USE shows that checks ignore case. Vip and Base give nothing while Steve is in
        // neither group.
        assertChecks("own.use=true", "OWN.USE=true", "vip.use=false", "base.use=false", "old.use=false");

        steve.addGroup(vip);
        steve.save();
        // Being in Vip also grants Base's node through inheritance.
        assertChecks("vip.use=true", "base.use=true", "other.use=false");

        // Adding Vip again with a past expiration replaces the membership, which turns off both
        // groups' nodes.
        steve.addGroup(vip, System.currentTimeMillis() - 1000);
        steve.save();
        assertChecks("vip.use=false", "base.use=false");
    }

    @Test
    public void groupsGrantOnlyOnTheirServerAndWorld() {
        Group survival = plugin.createGroup("Survival").server("Survival").create();
        Group nether = plugin.createGroup("Nether").world("nether").create();
        survival.createPermission("survival.use").create();
        nether.createPermission("nether.use").create();
        steve.addGroup(survival);
        steve.addGroup(nether);
        steve.save();

        // Steve starts on Lobby in his default world, so neither the Survival-server group nor the
        // nether-world group applies. Moving him to nether turns on only the nether group.
        assertChecks("survival.use=false", "nether.use=false");
        handle("world Steve nether");
        assertChecks("survival.use=false", "nether.use=true");
    }

    @Test
    public void wildcardsGrantAndAMatchingNegativeWins() {
        steve.createPermission("fly.*").create();
        steve.createPermission("-fly.fast").create();
        // fly.* matches fly.use, deeper nodes and fly itself, but not flyer.use. The negative
        // -fly.fast beats the wildcard.
        assertChecks("fly.use=true", "fly.use.now=true", "fly=true", "flyer.use=false", "fly.fast=false");

        steve.createPermission("*").create();
        // Even a full "*" does not override the negative.
        assertChecks("anything.at.all=true", "fly.fast=false");
    }

    @Test
    public void onlyEveryServerOrThisServerAndTheCurrentWorldCount() {
        steve.createPermission("all.use").server("*").create();
        steve.createPermission("Lobby:lobby.use").create();
        steve.createPermission("Survival:survival.use").create();
        steve.createPermission("bungee.use").bungee().create();
        steve.createPermission("nether.use").world("nether").create();

        // Only "*" and Lobby server nodes count here. The BungeeCord-only node never counts, and
        // the nether node counts only once the world changes.
        assertChecks("all.use=true", "lobby.use=true", "survival.use=false", "bungee.use=false", "nether.use=false");

        handle("world Steve nether");
        assertChecks("nether.use=true", "all.use=true");
    }

    @Test
    public void bukkitChildPermissionsAreGrantedWithTheirParent() {
        steve.createPermission("kit.all").create();

        // kit.d is not a child of anything, so it stays false.
        assertChecks("kit.all=true", "kit.a=true", "kit.b=false", "kit.c=true", "kit.d=false");
    }
}
