/*
 * Starts the plugin and holds its shared state. onEnable reads settings.yml, writing the defaults
 * first if the file is missing, and builds the TechClass with MySQL settings or none. With MySQL
 * it tests the connection and stops if the test fails. Otherwise it creates the storage with its
 * change listener, the permission database, the migration, the conversion and connection managers,
 * and one repeating UpdateEvent timer for each UpdateTime. The static i and tc are set before
 * anything else is built, so the classes created later can read them.
 */
package me.DorleTo.UltraPermissions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import me.DorleTo.UltraPermissions.base.SpigotTechPlugin;
import me.DorleTo.UltraPermissions.conversion.ConversionManager;
import me.DorleTo.UltraPermissions.events.EventManager;
import me.DorleTo.UltraPermissions.migration.uperms2migration.UltraPermissions2Migration;
import me.DorleTo.UltraPermissions.permissionDatabase.PermissionDatabase;
import me.DorleTo.UltraPermissions.storage.StorageController;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.tpl.TechClass;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLSettings;
import me.DorleTo.UltraPermissions.tpl.task.UpdateEvent;
import me.DorleTo.UltraPermissions.tpl.task.UpdateTime;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The Bukkit plugin. Its settings.yml, written on the first start, says whether the data lives
 * in MySQL or in flat files, whether the server runs behind BungeeCord and what this server is
 * called.
 */
public class UltraPermissions extends SpigotTechPlugin implements UpermsPlugin {

    /**
     * Set at the very start of onEnable; other classes reach the plugin through it, e.g. the
     * storage constructor that takes no plugin.
     */
    public static UltraPermissions i;
    /**
     * Built in onEnable from the MySQL settings, or from null in flat-file mode; it also logs.
     */
    public static TechClass tc;

    private String serverName;
    private boolean bungeeEnabled;

    private StorageController storageController;
    private PermissionDatabase permissionDatabase;

    @Override
    public void onEnable() {
        // Must come before anything below that reads UltraPermissions.i.
        i = this;

        File file = new File(getPluginFolder(), "settings.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        // loadConfiguration gives an empty config for a missing file, so the defaults set here are
        // also what is read back below in this same run. A failed save only prints the trace and
        // startup goes on.
        if (!file.exists()) {
            config.set("server", "Server");
            config.set("bungeecord", false);
            config.set("mysql", false);
            config.set("host", "localhost");
            config.set("port", "3306");
            config.set("database", "db");
            config.set("username", "root");
            config.set("password", "pw");

            try {
                config.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.serverName = config.getString("server");
        this.bungeeEnabled = config.getBoolean("bungeecord", false);

        // Null MySQL settings mean flat-file mode. The port stays a string, e.g. "3306".
        MySQLSettings mySQLSettings = !config.getBoolean("mysql", false) ? null : new MySQLSettings(config.getString("host"),
                config.getString("port"), config.getString("database"), config.getString("username"), config.getString("password"));

        tc = new TechClass(this, mySQLSettings);

        if (mySQLSettings != null) {
            tc.log("Testing MySQL Connection..");

            // On a failed test onEnable returns at once: no storage, listeners or timers are set
            // up, and getStorage and getPermissionDatabase return null.
            if (!tc.getMySQLConnectionManager().testConnection()) {
                tc.log("Put the right MySQL credentials in the settings.yml file, then restart me!");
                return;
            }
        }

        this.storageController = new StorageController();
        storageController.setDataModifyListener(new EventManager());

        this.permissionDatabase = new PermissionDatabase(new File(getPluginFolder(), "PermissionDatabase"));

        // Old data is taken over before players get their users
        if (UltraPermissions2Migration.isEligible())
            new UltraPermissions2Migration();

        new ConversionManager(tc, this, tc.getMySQLConnectionManager());

        new ConnectionManager();

        // Each UpdateTime gets its own timer. It fires first after getTicks() ticks and then every
        // getTicks() ticks, calling an UpdateEvent that carries that UpdateTime.
        for (UpdateTime updateTime : UpdateTime.values()) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    Bukkit.getPluginManager().callEvent(new UpdateEvent(updateTime));
                }
            }.runTaskTimer(this, updateTime.getTicks(), updateTime.getTicks());
        }

        tc.log("Successfully activated Ultra Permissions!");
    }

    @Override
    public void onDisable() {
        // tc is built before the MySQL test, so this also runs after the early return in onEnable.
        if (tc.getMySQLConnectionManager() != null)
            tc.getMySQLConnectionManager().close();
    }

    @Override
    public String getPrefix() {
        return "§bUltraPermissions §8» §7";
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    public boolean isBungeeEnabled() {
        return bungeeEnabled;
    }

    @Override
    public StorageController getStorage() {
        return storageController;
    }

    @Override
    public PermissionDatabase getPermissionDatabase() {
        return permissionDatabase;
    }

    /**
     * A new user in no group, saved at once when save is set.
     */
    public User createUser(UUID uuid, String name, boolean save) {
        // Not superadmin, with empty prefix and suffix and an empty group map. Without save the
        // user exists only in memory.
        User user = new User(this, uuid, name, false, "", "", new HashMap<>());

        if (save)
            user.save();

        return user;
    }

    public User getUser(Player player) {
        // Looked up by UUID, not by name, so a renamed player keeps the same user.
        return getUser(player.getUniqueId());
    }
}
