package me.DorleTo.UltraPermissions.tpl.storage.dynamic.cacheRefresher;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/**
 * The proxy's side of the servers' cache reloads, on the plugin channel "name:name". A server
 * whose data changed tells the proxy, which reloads its own cache and tells every other server.
 * A change made on the proxy is told to all servers.
 */
public class BungeeRemoteCacheRefresher implements Listener {

    private String channel;
    private Runnable onRefresh;

    public BungeeRemoteCacheRefresher(Plugin plugin, String name) {
        this.channel = name + ":" + name;

        ProxyServer.getInstance().registerChannel(channel);
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, this);
    }

    /**
     * What the proxy runs to reload its own cache.
     */
    public void setOnRefresh(Runnable onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void requestRefresh(String message) {
        ByteArrayDataOutput output = ByteStreams.newDataOutput();
        output.writeUTF(message);

        send(output.toByteArray(), null);
    }

    private void send(byte[] data, ServerInfo except) {
        for (ServerInfo server : ProxyServer.getInstance().getServers().values()) {
            if (!server.equals(except))
                server.sendData(channel, data);
        }
    }

    @EventHandler
    public void onPluginMessage(PluginMessageEvent e) {
        if (!e.getTag().equals(channel) || !(e.getSender() instanceof Server))
            return;

        // Meant for the proxy, not for the player's client
        e.setCancelled(true);

        if (onRefresh != null)
            onRefresh.run();

        send(e.getData(), ((Server) e.getSender()).getInfo());
    }
}
