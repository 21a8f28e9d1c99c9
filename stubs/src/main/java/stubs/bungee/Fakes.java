// Stand-in for the BungeeCord proxy: console, players, backend servers and their connections, as java.lang.reflect.Proxy objects.
package stubs.bungee;

import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.PermissionCheckEvent;

/** Each fake is a Proxy of an API interface backed by a plain object: a public method of that object with the same
 *  name and parameter types answers the call, a default method runs as is, anything else is unsupported. */
final class Fakes {
    private Fakes() {}

    static <T> T fake(Class<T> type, Object impl) {
        InvocationHandler h = (proxy, m, args) -> {
            switch (m.getName()) {
                case "equals": if (m.getParameterCount() == 1) return proxy == args[0]; break;
                case "hashCode": if (m.getParameterCount() == 0) return System.identityHashCode(impl); break;
                case "toString": if (m.getParameterCount() == 0) return impl.toString(); break;
            }
            Method own;
            try {
                own = impl.getClass().getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                if (m.isDefault()) return InvocationHandler.invokeDefault(proxy, m, args);
                throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName() + " is not supported by the stand-in proxy");
            }
            try {
                return own.invoke(impl, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return type.cast(Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] {type}, h));
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The console, and the CommandSender half of a player. */
    public static class Sender {
        final String name;
        final Set<String> permissions = ConcurrentHashMap.newKeySet(), groups = ConcurrentHashMap.newKeySet();
        CommandSender self;

        Sender(String name) { this.name = name; }

        public String getName() { return name; }
        /**
         * The console comes here with an empty permission set, so it holds a permission only if a
         * PermissionCheckEvent listener grants it, whereas BungeeCord's own console has every
         * permission.
         */
        public boolean hasPermission(String permission) {
            return ProxyServer.getInstance().getPluginManager()
                    .callEvent(new PermissionCheckEvent(self, permission, permissions.contains(permission))).hasPermission();
        }
        public void setPermission(String permission, boolean value) {
            if (value) permissions.add(permission); else permissions.remove(permission);
        }
        public Collection<String> getPermissions() { return Collections.unmodifiableSet(permissions); }
        public Collection<String> getGroups() { return Collections.unmodifiableSet(groups); }
        public void addGroups(String... g) { groups.addAll(Arrays.asList(g)); }
        public void removeGroups(String... g) { groups.removeAll(Arrays.asList(g)); }
        public void sendMessage(String message) { say(message); }
        public void sendMessages(String... messages) { for (String m : messages) say(m); }
        public void sendMessage(BaseComponent... message) { say(BaseComponent.toLegacyText(message)); }
        public void sendMessage(BaseComponent message) { say(message.toLegacyText()); }
        void say(String text) { ProxyHost.out(ChatColor.stripColor(text)); }
        @Override public String toString() { return name; }
    }

    static CommandSender console() {
        Sender s = new Sender("CONSOLE");
        return s.self = fake(CommandSender.class, s);
    }

    public static class Player extends Sender {
        final UUID uuid;
        volatile Server server;

        Player(String name) { super(name); uuid = offlineUuid(name); }

        ProxiedPlayer proxy() { return (ProxiedPlayer) self; }
        public UUID getUniqueId() { return uuid; }
        public String getUUID() { return uuid.toString().replace("-", ""); }
        public String getDisplayName() { return name; }
        public Server getServer() { return server; }
        /**
         * Switches at once and fires no ServerConnectEvent or ServerSwitchEvent, whereas
         * BungeeCord connects asynchronously and fires both.
         */
        public void connect(ServerInfo target) { if (server == null || server.getInfo() != target) server = connection(target); }
        public boolean isConnected() { return true; }
        public void sendData(String channel, byte[] data) {
            ProxyHost.out(name + " <- plugin message on " + channel + ": " + ProxyHost.readable(data));
        }
        @Override void say(String text) { ProxyHost.out(name + " <- message: " + ChatColor.stripColor(text)); }
    }

    static Player player(String name) {
        Player p = new Player(name);
        p.self = fake(ProxiedPlayer.class, p);
        return p;
    }

    /** A backend server as configured on the proxy. */
    public static class Backend {
        final String name, motd;
        final InetSocketAddress address;
        final boolean restricted;
        ServerInfo self;

        Backend(String name, InetSocketAddress address, String motd, boolean restricted) {
            this.name = name; this.address = address; this.motd = motd; this.restricted = restricted;
        }

        public String getName() { return name; }
        public InetSocketAddress getAddress() { return address; }
        public SocketAddress getSocketAddress() { return address; }
        public String getMotd() { return motd; }
        public boolean isRestricted() { return restricted; }
        public String getPermission() { return "bungeecord.server." + name; }
        public boolean canAccess(CommandSender sender) { return !restricted || sender.hasPermission(getPermission()); }
        public Collection<ProxiedPlayer> getPlayers() {
            List<ProxiedPlayer> on = new ArrayList<>();
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
                if (p.getServer() != null && p.getServer().getInfo() == self) on.add(p);
            return on;
        }
        public void sendData(String channel, byte[] data) { sendData(channel, data, true); }
        /**
         * The queue flag is ignored and true is always returned, whereas BungeeCord sends at once
         * only through a connected player and otherwise queues the message or drops it according
         * to that flag.
         */
        public boolean sendData(String channel, byte[] data, boolean queue) {
            ProxyHost.out("server " + name + " <- plugin message on " + channel + ": " + ProxyHost.readable(data));
            return true;
        }
        @Override public String toString() { return "ServerInfo(" + name + ")"; }
    }

    static ServerInfo serverInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        Backend b = new Backend(name, address, motd, restricted);
        return b.self = fake(ServerInfo.class, b);
    }

    /** A player's connection to a backend server. */
    public static class Connection {
        final ServerInfo info;

        Connection(ServerInfo info) { this.info = info; }

        public ServerInfo getInfo() { return info; }
        public void sendData(String channel, byte[] data) { info.sendData(channel, data); }
        public boolean isConnected() { return true; }
        @Override public String toString() { return "Server(" + info.getName() + ")"; }
    }

    static Server connection(ServerInfo info) { return fake(Server.class, new Connection(info)); }
}
