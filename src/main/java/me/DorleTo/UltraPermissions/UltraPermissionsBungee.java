package me.DorleTo.UltraPermissions;

import java.io.File;

import me.DorleTo.UltraPermissions.storage.GroupCreator;
import me.DorleTo.UltraPermissions.storage.PermissionCreator;
import me.DorleTo.UltraPermissions.storage.UltraPermissionsStorage;
import me.DorleTo.UltraPermissions.storage.collection.GroupCollection;
import me.DorleTo.UltraPermissions.storage.collection.IndexedServerCollection;
import me.DorleTo.UltraPermissions.storage.collection.PermissionCollection;
import me.DorleTo.UltraPermissions.storage.collection.UserCollection;
import me.DorleTo.UltraPermissions.storage.objects.Holder;
import me.DorleTo.UltraPermissions.storage.objects.IndexedServer;
import me.DorleTo.UltraPermissions.storage.objects.User;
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

public class UltraPermissionsBungee extends Plugin implements Listener, UltraPermissionsAPI {

    private static UltraPermissionsAPI instance;

    /*Storage Wrapper Object*/
    private MySQLConnectionManager mySQLConnectionManager;
    private UltraPermissionsStorage storage;

    private IndexedServer thisServer;

    @Override
    public void onEnable() {
        instance = this;

        Configuration config;

        try {
            File file = new File("ultra.yml");

            file.createNewFile();

            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);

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
            return;
        }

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

        if(!mySQLConnectionManager.testConnection())
            return;

        BungeeRemoteCacheRefresher remoteCacheRefresher = new BungeeRemoteCacheRefresher(this, "uperms");
        BungeeAsyncRunner asyncRunner = new BungeeAsyncRunner(this);

        this.storage = new UltraPermissionsStorage(null, mySQLConnectionManager, remoteCacheRefresher, asyncRunner, null, false);
        this.thisServer = storage.getServers().id(-1);

        if(thisServer == null)
            this.thisServer = storage.registerNewServer(-1, "BungeeCord");

        log("Successfully activated Ultra Permissions!");

        ProxyServer.getInstance().getPluginManager().registerListener(this, this);
    }

    @Override
    public void onDisable() {
        if(mySQLConnectionManager != null)
            mySQLConnectionManager.close();
    }

    @EventHandler
    public void check(PermissionCheckEvent e){
        if(e.getSender() instanceof ProxiedPlayer){
            ProxiedPlayer player = (ProxiedPlayer)e.getSender();

            User user = storage.getUsers().uuid(player.getUniqueId());

            if(user == null)
                return;

            e.setHasPermission(
                    user.getAllPermissions().bungee().has(e.getPermission())
            );
        }
    }

    @Override
    public PermissionCreator newPermission(String name, Holder holder) {
        return storage.newPermission(name, holder);
    }

    @Override
    public GroupCreator newGroup(String name) {
        return storage.newGroup(name);
    }

    @Override
    public PermissionCollection getPermissions() {
        return storage.getPermissions();
    }

    @Override
    public GroupCollection getGroups() {
        return storage.getGroups();
    }

    @Override
    public UserCollection getUsers() {
        return storage.getUsers();
    }

    @Override
    public IndexedServerCollection getServers() {
        return storage.getServers();
    }

    public static UltraPermissionsAPI getAPI() { return instance; }

    private void log(String s){
        getLogger().info("§b[§7UltraPermissions§b] §r" + s);
    }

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
