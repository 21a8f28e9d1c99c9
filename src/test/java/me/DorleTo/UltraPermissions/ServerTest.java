/*
 * Base for tests that boot the plugin inside a BukkitHost, in a new temporary server folder for
 * each test. Standard output is teed into a buffer so assertions can read what the host and plugin
 * printed. A test calls settings first when it wants MySQL or BungeeCord, then start, which loads
 * the plugin from target/classes and returns the static UltraPermissions.i instance. restart stops
 * that host and starts a new one in the same folder, so stored data can be checked after a reload.
 * The MySQL helpers reach the database named by the uperms.db.* system properties.
 */
package me.DorleTo.UltraPermissions;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.bukkit.BukkitHost;

/**
 * Runs the plugin as the server stand-in loads it: from its plugin.yml in target/classes, in a
 * fresh server folder. What the host prints is kept for the assertions.
 */
public abstract class ServerTest {

    /**
     * Each value comes from a uperms.db.* system property, for example -Duperms.db.port=3307, or
     * else from the default given here; settings() writes the same values, so the plugin and the
     * helpers below meet one database.
     */
    static final String DB_HOST = System.getProperty("uperms.db.host", "127.0.0.1");
    static final String DB_PORT = System.getProperty("uperms.db.port", "3306");
    static final String DB_NAME = System.getProperty("uperms.db.name", "uperms_test");
    static final String DB_USER = System.getProperty("uperms.db.user", "uperms");
    static final String DB_PASSWORD = System.getProperty("uperms.db.password", "uperms");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File server;
    protected BukkitHost host;

    private PrintStream originalOut;
    private ByteArrayOutputStream output;

    @Before
    public void setUpServer() throws IOException {
        server = folder.newFolder("server");
        originalOut = System.out;
        output = new ByteArrayOutputStream();
        // The tee keeps printing to the real console while copying every byte into output;
        // autoflush is on so each println is flushed through the tee as it happens.
        System.setOut(new PrintStream(new TeeOutputStream(originalOut, output), true));
    }

    @After
    public void stopServer() {
        if (host != null)
            host.stop();
        // Restored after the host stops, so whatever is printed while stopping is still captured;
        // otherwise the next test's setUpServer would take this tee as its original stream and
        // keep feeding this buffer.
        System.setOut(originalOut);
    }

    protected File pluginFolder() {
        return new File(server, "plugins/UltraPermissions");
    }

    /**
     * The settings.yml of the next start: on MySQL with the test database when password is not null.
     */
    protected void settings(String password, boolean bungee) throws IOException {
        // mkdirs is needed because settings() runs before the first start, when the plugin folder
        // does not exist yet in the fresh server.
        pluginFolder().mkdirs();
        // A null password gives mysql: false and password: null, so settings(null, false) switches
        // a server back to flat files; the port is quoted so YAML reads it as a string.
        Files.write(new File(pluginFolder(), "settings.yml").toPath(), ("server: Lobby\nbungeecord: " + bungee + "\nmysql: " + (password != null)
                + "\nhost: " + DB_HOST + "\nport: '" + DB_PORT + "'\ndatabase: " + DB_NAME + "\nusername: " + DB_USER + "\npassword: " + password + "\n").getBytes(UTF_8));
    }

    protected UltraPermissions start() throws Exception {
        host = new BukkitHost(server);
        host.loadPlugin(new File("target/classes"));
        // The plugin's instance is read from the static field i, so this returns whichever
        // instance the latest start enabled.
        return UltraPermissions.i;
    }

    protected UltraPermissions restart() throws Exception {
        // The old host is stopped first so two hosts never run on the same folder; start() then
        // replaces the host field.
        host.stop();
        return start();
    }

    protected void handle(String... lines) {
        for (String line : lines)
            host.handle(line);
    }

    /**
     * Holds everything printed since setUpServer, across restarts, so a check can also match text
     * from an earlier start.
     */
    protected String output() {
        return new String(output.toByteArray(), UTF_8);
    }

    protected static Connection database() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + DB_HOST + ":" + DB_PORT + "/" + DB_NAME + "?useSSL=false", DB_USER, DB_PASSWORD);
    }

    /** The connections the database server has open, this one's included, once two counts 100 ms apart agree. */
    protected static int connections() throws SQLException, InterruptedException {
        // Polls every 100 ms until two readings in a row agree, for example 5, 4, 4 returns 4, so
        // connections still closing after a host stops are not counted; column 2 of the status row
        // holds the value.
        for (int last = -1; ; Thread.sleep(100)) {
            try (Connection connection = database(); ResultSet result = connection.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'")) {
                result.next();
                if (result.getInt(2) == last)
                    return last;
                last = result.getInt(2);
            }
        }
    }

    /**
     * Drops every table of the test database, so a MySQL test starts empty.
     */
    protected static void emptyDatabase() throws SQLException {
        try (Connection connection = database()) {
            List<String> tables = new ArrayList<>();
            // Table names are gathered first and dropped afterwards, once the metadata result set
            // is closed; the catalog DB_NAME keeps the listing to the test database.
            try (ResultSet result = connection.getMetaData().getTables(DB_NAME, null, "%", new String[]{"TABLE"})) {
                while (result.next())
                    tables.add(result.getString("TABLE_NAME"));
            }
            for (String table : tables)
                connection.createStatement().executeUpdate("DROP TABLE `" + table + "`");
        }
    }
}
