/*
 * Runs the built jar in separate JVM processes. One is a server host with extra plugins that call
 * the API; the other is a proxy whose plugin reads data stored in MySQL. storeData writes that
 * data through an in-process plugin before each test and copies the jar into the proxy folder.
 * start launches a host and hands its merged output to a daemon reader, which appends each line to
 * log and queues it. send writes commands to the host's input, and await takes queued lines until
 * one contains the text or 20 seconds pass. check combines the two to ask the proxy whether a
 * player has a node on server lobby.
 */
package me.DorleTo.UltraPermissions;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.DorleTo.UltraPermissions.storage.cache.StorageType;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the built plugin jar on the stand-in hosts, each a process with the class path of the README's start command.
 * The proxy answers from data that the Bukkit side stored in MySQL: alice is in admin, which inherits staff, and in lobby.
 */
public class PluginJarIT extends ServerTest {

    private File proxy;
    private Process process;
    private Writer in;
    /**
     * Filled by the reader thread. await removes lines as it scans them, so each line can match
     * only once and later waits start after it.
     */
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * All output of every host started in this test, kept for after-the-fact assertions and
     * failure messages. It is a StringBuffer because the reader thread appends while the test
     * thread reads.
     */
    private final StringBuffer log = new StringBuffer();

    @Before
    public void storeData() throws Exception {
        emptyDatabase();
        settings(DB_PASSWORD, false);
        UltraPermissions plugin = start();
        Group staff = plugin.createGroup("staff").create();
        // The server prefix limits this node to BungeeCord, where the proxy reads it.
        staff.createPermission("BungeeCord:proxy.*").create();
        staff.createPermission("server.node").create();
        Group admin = plugin.createGroup("admin").inherits(staff).create();
        // This negative on admin, placed on the proxy, must beat the proxy.* that admin inherits
        // from staff.
        admin.createPermission("-proxy.kick").bungee().create();
        // The UUID is derived the way offline-mode servers derive it from a name, so the proxy's
        // alice matches this stored user.
        User alice = plugin.createUser(UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(UTF_8)), "alice", false);
        alice.addGroup(admin);
        // The proxy is server BungeeCord, so a group on lobby grants nothing there
        Group lobby = plugin.createGroup("lobby").server("lobby").create();
        lobby.createPermission("lobby.node").bungee().create();
        alice.addGroup(lobby);
        // save stores both memberships added above; own.node is created afterwards through its own
        // create call.
        alice.save();
        alice.createPermission("own.node").bungee().create();

        proxy = folder.newFolder("proxy");
        new File(proxy, "plugins").mkdirs();
        // The jar must already be built into target, relative to the working folder of the test
        // run.
        Files.copy(Path.of("target/UltraPermissions.jar"), proxy.toPath().resolve("plugins/UltraPermissions.jar"));
    }

    @After
    public void stopProxy() throws Exception {
        // Through its handle, so the output is left open for the reader to end at its last line
        if (process != null && process.toHandle().destroyForcibly())
            process.waitFor(10, TimeUnit.SECONDS);
    }

    @Test
    public void otherPluginsUseTheApiOnTheServerAndOneThatFailsToLoadIsPassedOver() throws Exception {
        // Separate folder for the server host, with the same jar plus two plugin jars.
        File host = folder.newFolder("host");
        new File(host, "plugins").mkdirs();
        Files.copy(Path.of("target/UltraPermissions.jar"), host.toPath().resolve("plugins/UltraPermissions.jar"));
        // Alone lacks its depend, so it is loaded first, before the classes it needs are there
        jar(new File(host, "plugins/ApiCaller.jar"), ApiCaller.class, "plugin.yml", "name: ApiCaller\nmain: " + ApiCaller.class.getName() + "\ndepend: [UltraPermissions]\n");
        // The same class under the name Alone, with no depend. The host must log that Alone failed
        // to load and still enable the other plugins.
        jar(new File(host, "plugins/Alone.jar"), ApiCaller.class, "plugin.yml", "name: Alone\nmain: " + ApiCaller.class.getName() + "\n");
        // The host runs in its folder with "." as argument, which is why the expected log path is
        // built from ".".
        start(host, "stubs.jar", "lib", "stubs.bukkit.BukkitHost", ".");

        send("join Steve");
        send("check Steve caller.node");
        // The answer depends on what ApiCaller set up through the API once the host enabled it.
        assertTrue(await("Steve has caller.node: ").endsWith("true"));
        assertTrue(log.toString().contains("Could not load " + new File(".", "plugins/Alone.jar") + ": java.lang.NoClassDefFoundError"));
    }

    @Test
    public void startsOnlyWithWorkingCredentials() throws Exception {
        // First run with no ultra.yml. The plugin writes a template with placeholder values, asks
        // for credentials and makes no connection attempt.
        run(false);
        assertTrue(Files.readString(proxy.toPath().resolve("ultra.yml")).contains("host: EMPTY"));
        assertTrue(log.toString().contains("Put in your MySQL credentials in the ultra.yml file!"));
        assertFalse(log.toString().contains("Testing MySQL"));

        // With a wrong password the connection fails and the plugin must not activate. log still
        // holds the first run's text, so the assertions cover both runs.
        ultra("wrong");
        run(false);
        assertTrue(log.toString().contains("MySQL connection failed"));
        assertFalse(log.toString().contains("Successfully activated"));

        ultra(DB_PASSWORD);
        run(false);
        assertTrue(log.toString().contains("Successfully activated Ultra Permissions!"));
        // proxy.alert comes from staff's BungeeCord:proxy.*, which alice gets through admin.
        assertTrue(check("alice", "proxy.alert"));
    }

    @Test
    public void answersPlayersFromTheirBungeeCordPermissions() throws Exception {
        ultra(DB_PASSWORD);
        run(true);
        assertTrue(check("alice", "proxy.alert"));
        // admin's negative beats the inherited proxy.*.
        assertFalse(check("alice", "proxy.kick"));
        // The lobby group is scoped to server lobby, so the proxy, as BungeeCord, ignores it.
        assertFalse(check("alice", "lobby.node"));
        // Mixed case shows the proxy ignores case too.
        assertTrue(check("alice", "Own.Node"));
        // server.node was stored without a BungeeCord scope, so the proxy does not grant it.
        assertFalse(check("alice", "server.node"));
        // given.node is not in the stored data. bob and the console have it and alice does not, so
        // it does not come from MySQL.
        assertFalse(check("alice", "given.node"));
        assertTrue(check("bob", "given.node"));
        send("console given.node");
        assertTrue(await("console has given.node: ").endsWith("true"));
    }

    @Test
    public void pluginMessagesReloadTheProxyAndReachTheOtherServers() throws Exception {
        ultra(DB_PASSWORD);
        run(true);
        // When it enables, the proxy sends GROUP on uperms:uperms to each backend server.
        assertTrue(log.toString().contains("server lobby <- plugin message on uperms:uperms: GROUP"));
        assertTrue(log.toString().contains("server survival <- plugin message on uperms:uperms: GROUP"));

        assertFalse(check("alice", "late.node"));
        // Rereads the in-process cache so the user below is taken from the current database before
        // the node is added.
        UltraPermissions.i.getStorage().reloadCache(StorageType.values());
        UltraPermissions.i.getUser("alice").createPermission("late.node").bungee().create();
        // A message from lobby naming the changed types must make the proxy reload. It must be
        // passed on to survival but not back to lobby or to the player.
        send("message lobby uperms:uperms GROUP;PERMISSION");
        await("server survival <- plugin message on uperms:uperms: GROUP;PERMISSION");
        // The proxy reloads without the test waiting on it, so this polls up to 50 times, 100 ms
        // apart.
        for (int i = 0; !check("alice", "late.node"); i++) {
            assertTrue("the proxy did not reload", i < 50);
            Thread.sleep(100);
        }
        // Messages on other channels reach the player and are not forwarded to other servers.
        send("message lobby other:channel text");
        await("alice <- plugin message on other:channel: text");
        assertFalse(log.toString().contains("lobby <- plugin message on uperms:uperms: GROUP;PERMISSION"));
        assertFalse(log.toString().contains("alice <- plugin message on uperms"));
        assertFalse(log.toString().contains("server survival <- plugin message on other:channel"));
    }

    @Test
    public void apiOfTheRunningPluginLooksUpAndCreates() throws Exception {
        ultra(DB_PASSWORD);
        run(true);
        // Line printed by ProxyCaller after its API lookups on the running plugin.
        assertTrue(log.toString().contains("running true, found staff and admin"));
        assertTrue(check("alice", "made.node"));
        // The group made through the proxy's API must be stored with a BungeeCord permission and
        // appear in some user's groups column. The join to the users table has no condition, so
        // any user row matches.
        try (Connection connection = database(); PreparedStatement query = connection.prepareStatement("SELECT g.id, p.server, u.groups FROM UltraPermissions_Groups g"
                + " JOIN UltraPermissions_Permissions p ON p.holder = g.id JOIN UltraPermissions_Users u WHERE g.name = ? AND p.permission = ?")) {
            query.setString(1, "made");
            query.setString(2, "made.node");
            ResultSet row = query.executeQuery();
            assertTrue(row.next());
            assertEquals("BungeeCord", row.getString(2));
            // The groups column holds ';'-separated pairs of id and a number; the made group must
            // appear with 0.
            assertTrue(Arrays.asList(row.getString(3).split(";")).contains(row.getInt(1) + ":0"));
        }
    }

    private void ultra(String password) throws Exception {
        // Writes the connection settings the proxy plugin reads on start; only the password varies
        // between tests.
        Files.writeString(proxy.toPath().resolve("ultra.yml"), "host: " + DB_HOST + "\nport: '" + DB_PORT + "'\ndatabase: " + DB_NAME
                + "\nusername: " + DB_USER + "\npassword: " + password + "\n");
    }

    /**
     * Starts the proxy (after stopping one that runs) with the caller plugin or without, and waits until it is ready.
     */
    private void run(boolean caller) throws Exception {
        // Stops a running proxy first so only one process uses the folder; log keeps its text
        // across runs.
        stopProxy();
        if (caller)
            jar(new File(proxy, "plugins/ProxyCaller.jar"), ProxyCaller.class, "bungee.yml", "name: ProxyCaller\nmain: " + ProxyCaller.class.getName() + "\ndepends: [UltraPermissions]\n");
        start(proxy, "stubs-proxy.jar", "proxy-lib", "stubs.bungee.ProxyHost", "lobby", "survival");
        // The plugin count tells the two kinds of run apart: 2 with ProxyCaller, 1 without.
        await("Enabled " + (caller ? 2 : 1) + " plugin(s)");
    }

    /**
     * Starts a host in the folder on the stand-in's jar and library folder (in ../stubs/target), as the README does.
     */
    private void start(File directory, String jar, String lib, String... mainAndArguments) throws Exception {
        // The host jar and its library folder are looked up in the stubs module's target, next to
        // this module.
        String target = new File("../stubs/target").getAbsolutePath() + File.separator;
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", target + jar + File.pathSeparator + target + lib + File.separator + "*"));
        command.addAll(Arrays.asList(mainAndArguments));
        // Merges the error stream so all output reaches the single reader and none is left unread
        // in a second pipe.
        process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream(), UTF_8);
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
        // Drops queued lines from an earlier process, so await only sees the new one.
        lines.clear();
        // The reader ends when the process's output closes.
        Thread reader = new Thread(() -> out.lines().forEach(line -> {
            log.append(line).append('\n');
            lines.add(line);
        }));
        // Daemon, so a reader left blocked on a stuck process does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void send(String line) throws Exception {
        in.write(line + "\n");
        in.flush();
    }

    /**
     * The next line that contains the text, waiting up to 20 seconds for it.
     */
    private String await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // Each poll waits only for the time left. Math.max keeps the timeout at least 1 ms, and
        // once time is up poll returns null and the loop ends.
        for (String line; (line = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; )
            if (line.contains(text))
                return line;
        // fail throws, so the return below is never reached.
        fail("no \"" + text + "\" in:\n" + log);
        return null;
    }

    private boolean check(String player, String permission) throws Exception {
        // The proxy's check command takes player, server and node. The reply line ends in true or
        // false.
        send("check " + player + " lobby " + permission);
        return await(player + " has " + permission + ": ").endsWith("true");
    }

    /**
     * Writes a plugin jar of one test class and its description.
     */
    private static void jar(File file, Class<?> main, String yml, String description) throws Exception {
        // Path of the class file inside the jar, built from the class name.
        String entry = main.getName().replace('.', '/') + ".class";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(yml));
            zip.write(description.getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry(entry));
            // The jar holds only the description and this one class file, read from
            // target/test-classes.
            zip.write(Files.readAllBytes(Path.of("target/test-classes", entry)));
        }
    }
}
