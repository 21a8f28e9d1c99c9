package me.DorleTo.UltraPermissions.tpl;

import java.io.File;
import java.io.IOException;

import me.DorleTo.UltraPermissions.base.SpigotTechPlugin;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLSettings;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * What the library's parts share of one plugin: its folders, its log and its MySQL connection,
 * which is null when the plugin runs on flat files.
 */
public class TechClass {

    private SpigotTechPlugin plugin;
    private MySQLSettings mySQLSettings;
    private MySQLConnectionManager mySQLConnectionManager;
    private SystemStorage systemStorage;

    public TechClass(SpigotTechPlugin plugin, MySQLSettings mySQLSettings) {
        this.plugin = plugin;
        this.mySQLSettings = mySQLSettings;
        this.mySQLConnectionManager = mySQLSettings != null ? new MySQLConnectionManager(mySQLSettings) : null;
        this.systemStorage = new SystemStorage(new File(getSystemDirectory(), "system.yml"));
    }

    public void log(String s) {
        plugin.getLogger().info(s);
    }

    public SpigotTechPlugin getPlugin() {
        return plugin;
    }

    public File getPluginDirectory() {
        return plugin.getPluginFolder();
    }

    /**
     * Where the library keeps its own files. It is the plugin folder.
     */
    public File getSystemDirectory() {
        return getPluginDirectory();
    }

    public SystemStorage getSystemStorage() {
        return systemStorage;
    }

    public MySQLSettings getMySQLSettings() {
        return mySQLSettings;
    }

    public MySQLConnectionManager getMySQLConnectionManager() {
        return mySQLConnectionManager;
    }

    /**
     * Small key-value store in the system directory; every change is written at once.
     */
    public static class SystemStorage {

        private File file;
        private FileConfiguration cfg;

        public SystemStorage(File file) {
            this.file = file;
            this.cfg = YamlConfiguration.loadConfiguration(file);
        }

        public void set(String key, Object value) {
            cfg.set(key, value);

            try {
                cfg.save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public boolean contains(String key) {
            return cfg.contains(key);
        }
    }
}
