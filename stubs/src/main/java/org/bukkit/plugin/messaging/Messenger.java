// Stand-in for the Bukkit server API (not the real server): plugin message channels.
package org.bukkit.plugin.messaging;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private record Incoming(Plugin plugin, String channel, PluginMessageListener listener) {}
    private record Outgoing(Plugin plugin, String channel) {}

    private final List<Incoming> incoming = new CopyOnWriteArrayList<>();
    private final Set<Outgoing> outgoing = ConcurrentHashMap.newKeySet();

    /**
     * Bukkit throws on a malformed channel name in both register methods; this stub accepts any
     * string as the channel.
     */
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(new Outgoing(plugin, channel)); }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Incoming(plugin, channel, listener));
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(new Outgoing(plugin, channel));
    }

    /** Host-only: hands a message that arrived through this player to every listener of the channel. */
    public void dispatchIncoming(Player player, String channel, byte[] message) {
        for (Incoming in : incoming) {
            if (!in.channel.equals(channel)) continue;
            try {
                in.listener.onPluginMessageReceived(channel, player, message);
            } catch (Throwable t) {
                System.out.println("Could not pass plugin message on " + channel + " to " + in.plugin.getName());
                t.printStackTrace(System.out);
            }
        }
    }

    /** Host-only: drops every channel of this plugin. */
    public void unregisterAll(Plugin plugin) {
        incoming.removeIf(in -> in.plugin == plugin);
        outgoing.removeIf(out -> out.plugin == plugin);
    }
}
