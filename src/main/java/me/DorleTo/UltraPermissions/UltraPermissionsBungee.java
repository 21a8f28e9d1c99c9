/*
 * Runs as a BungeeCord proxy plugin that reads MySQL credentials from ultra.yml in the working
 * directory, writing placeholder values on first run. It stops enabling if the host is still the
 * placeholder or the connection test fails. Once connected, it builds a storage object whose
 * completed operations are broadcast through a remote cache refresher, and incoming refresh
 * messages trigger an async reload of every storage type. It then answers the proxy's permission
 * checks for players from each user's bungee permission set.
 */
package me.DorleTo.UltraPermissions;

import java.io.File;

import me.DorleTo.UltraPermissions.permissionDatabase.PermissionDatabase;
import me.DorleTo.UltraPermissions.storage.UltraPermissionsStorage;
import me.DorleTo.UltraPermissions.storage.cache.StorageType;
import me.DorleTo.UltraPermissions.storage.objects.User;
import me.DorleTo.UltraPermissions.tpl.Callback;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLSettings;
import me.DorleTo.UltraPermissions.tpl.storage.asyncrunner.AsyncRunner;
import me.DorleTo.UltraPermissions.tpl.storage.dynamic.cacheRefresher.BungeeRemoteCacheRefresher;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class UltraPermissionsBungee extends Plugin implements Listener, UpermsPlugin {

    /**
     * Set in onEnable so that getAPI can expose the plugin; it is null until then.
     */
    private static UpermsPlugin instance;

    /*Storage Wrapper Object*/
    private MySQLConnectionManager mySQLConnectionManager;
    private UltraPermissionsStorage storage;

    @Override
    public void onEnable() {
        instance = this;

        Configuration config;

        try {
            File file = new File("ultra.yml");

            // createNewFile leaves an existing file untouched, so saved settings survive a
            // restart.
            file.createNewFile();

            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);

            // Defaults are written only when "host" is absent, so a file that has a host but lacks
            // other keys is not filled in.
            if (!config.contains("host")) {
                config.set("host", "EMPTY");
                config.set("port", "3306");
                config.set("database", "db");
                config.set("username", "root");
                config.set("password", "pw");


                ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
            }
        } catch (Exception e) {
            log("Can't create ultra.yml");
            log("Error:");

            e.printStackTrace();
            // Returning here leaves storage and the connection manager null, so onDisable skips
            // closing and getStorage returns null.
            return;
        }

        // "EMPTY" is the placeholder written above, so a freshly created file always stops here
        // until it is edited.
        if (config.getString("host").equals("EMPTY")) {
            log("Put in your MySQL credentials in the ultra.yml file!");
            log("Then restart me!");
            return;
        }

        String host = config.getString("host");
        String port = config.getString("port");
        String database = config.getString("database");
        String username = config.getString("username");
        String password = config.getString("password");

        MySQLSettings settings = new MySQLSettings(host, port, database, username, password);

        this.mySQLConnectionManager = new MySQLConnectionManager(settings);

        log("Testing MySQL Connection..");

        // On failure no storage is built and no listener is registered, but the manager field is
        // already set, so onDisable still closes it.
        if(!mySQLConnectionManager.testConnection())
            return;

        BungeeRemoteCacheRefresher remoteCacheRefresher = new BungeeRemoteCacheRefresher(this, "uperms");
        BungeeAsyncRunner asyncRunner = new BungeeAsyncRunner(this);

        // Changes made here reach every server; a server's change makes the proxy reload its cache
        this.storage = new UltraPermissionsStorage(this, mySQLConnectionManager) {
            @Override
            public Callback<StorageType> onOperationComplete() {
                return storageType -> remoteCacheRefresher.requestRefresh(storageType.name());
            }
        };
        // Every StorageType is reloaded on each refresh, whichever type the remote side named, and
        // the reload runs on the proxy's async scheduler.
        remoteCacheRefresher.setOnRefresh(() -> asyncRunner.run(() -> storage.reloadCache(StorageType.values())));

        log("Successfully activated Ultra Permissions!");

        // Registered last, so check only runs once storage exists.
        ProxyServer.getInstance().getPluginManager().registerListener(this, this);
    }

    @Override
    public void onDisable() {
        // Null when enabling stopped before the manager was created.
        if(mySQLConnectionManager != null)
            mySQLConnectionManager.close();
    }

    @EventHandler
    public void check(PermissionCheckEvent e){
        // Non-player senders such as the console keep the proxy's default answer.
        if(e.getSender() instanceof ProxiedPlayer){
            ProxiedPlayer player = (ProxiedPlayer)e.getSender();

            User user = getUser(player.getUniqueId());

            // A player with no user record keeps the default result instead of being denied.
            if(user == null)
                return;

            // Replaces the event's result with whether the user's combined bungee permissions
            // contain the requested node.
            e.setHasPermission(
                    user.getAllPermissions().bungee().has(e.getPermission())
            );
        }
    }

    /**
     * The proxy is the server "BungeeCord", the one that proxy permissions are stored for.
     */
    @Override
    public String getServerName() {
        return "BungeeCord";
    }

    /**
     * The permission database is read from Bukkit YAML files on the servers; the proxy has none.
     */
    @Override
    public PermissionDatabase getPermissionDatabase() {
        return null;
    }

    @Override
    public UltraPermissionsStorage getStorage() {
        return storage;
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public static UpermsPlugin getAPI() { return instance; }

    private void log(String s){
        getLogger().info("§b[§7UltraPermissions§b] §r" + s);
    }

    /**
     * Adapts AsyncRunner to the BungeeCord scheduler, running each task asynchronously under the
     * given plugin.
     */
    public class BungeeAsyncRunner implements AsyncRunner {

        private Plugin plugin;

        public BungeeAsyncRunner(Plugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public void run(Runnable runnable) {
            ProxyServer.getInstance().getScheduler().runAsync(plugin, runnable);
        }
    }
}
