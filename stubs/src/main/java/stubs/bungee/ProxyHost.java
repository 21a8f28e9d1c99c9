// Stand-in for the BungeeCord proxy: a ProxyServer over the real bungeecord-api, driven by lines on stdin.
package stubs.bungee;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.*;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Usage: {@code java -cp <stubs jar and its libs> stubs.bungee.ProxyHost lobby survival}, in the proxy's root folder
 * (plugins are loaded from ./plugins/*.jar). Lines on stdin: {@code check <player> <server> <permission>},
 * {@code console <permission>}, {@code message <server> <channel> <text>}, {@code stop}.
 */
public class ProxyHost extends ProxyServer {
    private final Logger logger = consoleLogger();
    private final Scheduler scheduler = new Scheduler();
    private final PluginManager pluginManager = new PluginManager(this); // its constructor already asks for getLogger()
    private final Map<String, ServerInfo> servers = new ConcurrentSkipListMap<>();
    private final Map<String, Fakes.Player> players = new ConcurrentHashMap<>();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final CommandSender console = Fakes.console();
    private final AtomicInteger ports = new AtomicInteger(25566);
    private boolean stopped;

    public static void main(String[] args) throws IOException {
        ProxyHost proxy = new ProxyHost();
        ProxyServer.setInstance(proxy);
        for (String name : args) proxy.server(name);
        File folder = proxy.getPluginsFolder();
        folder.mkdirs();
        PluginManager pm = proxy.pluginManager;
        pm.detectPlugins(folder);
        pm.loadPlugins();
        pm.enablePlugins();
        out("Enabled " + pm.getPlugins().size() + " plugin(s)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            try {
                if (!proxy.handle(line)) break;
            } catch (RuntimeException e) {
                proxy.logger.log(Level.WARNING, "Error handling '" + line + "'", e);
            }
        }
        proxy.stop();
    }

    /** Runs one console line; false on stop. */
    private boolean handle(String line) {
        String[] w = line.split("\\s+", 4);
        switch (w[0]) {
            case "check":
                if (w.length < 4) break;
                ProxiedPlayer player = player(w[1], server(w[2]));
                out(player.getName() + " has " + w[3] + ": " + player.hasPermission(w[3]));
                return true;
            case "console":
                if (w.length < 2) break;
                String permission = line.split("\\s+", 2)[1];
                out("console has " + permission + ": " + console.hasPermission(permission));
                return true;
            case "message":
                if (w.length < 3) break;
                String text = w.length > 3 ? w[3] : "";
                ServerInfo server = server(w[1]);
                ProxiedPlayer receiver = server.getPlayers().stream().findFirst()
                        .orElseGet(() -> player(w[1] + "-player", server));
                byte[] data = writeUtf(text);
                PluginMessageEvent event = pluginManager.callEvent(new PluginMessageEvent(receiver.getServer(), receiver, w[2], data));
                if (!event.isCancelled()) out(receiver.getName() + " <- plugin message on " + w[2] + ": " + readable(event.getData()));
                return true;
            case "stop":
                return false;
        }
        out("usage: check <player> <server> <permission> | console <permission> | message <server> <channel> <text> | stop");
        return true;
    }

    /** The named backend server, made on first mention. */
    ServerInfo server(String name) {
        return servers.computeIfAbsent(name, n -> constructServerInfo(n,
                InetSocketAddress.createUnresolved("localhost", ports.getAndIncrement()), n, false));
    }

    /** The named player, made on first mention, now connected to the given server. */
    ProxiedPlayer player(String name, ServerInfo server) {
        Fakes.Player p = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> Fakes.player(name));
        p.connect(server);
        return p.proxy();
    }

    static synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static byte[] writeUtf(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new DataOutputStream(bytes).writeUTF(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** The one modified-UTF-8 string the data holds, else its bytes in hex. */
    static String readable(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String text = in.readUTF();
            if (in.available() == 0) return text;
        } catch (IOException e) { /* not one writeUTF string */ }
        return HexFormat.of().formatHex(data);
    }

    /** Prints each record as a plain line ("[plugin] message" for a plugin's PluginLogger), stack trace after. */
    private static Logger consoleLogger() {
        Logger l = Logger.getLogger("stand-in proxy");
        l.setUseParentHandlers(false);
        l.setLevel(Level.INFO);
        java.util.logging.Formatter format = new SimpleFormatter();
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String text = format.formatMessage(r);
                if (text.startsWith("Could not initialize LibraryLoader")) return; // expected: no maven-resolver here
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    text += System.lineSeparator() + trace.toString().stripTrailing();
                }
                out(ChatColor.stripColor(text));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    // ---- ProxyServer ----

    @Override public String getName() { return "BungeeCord stand-in"; }
    @Override public String getVersion() { return "1.21-R0.4"; }
    /**
     * Returns the key followed by the arguments, where BungeeCord formats the message from its
     * translation bundle.
     */
    @Override public String getTranslation(String name, Object... args) { return name + (args.length == 0 ? "" : " " + Arrays.toString(args)); }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() {
        List<ProxiedPlayer> all = new ArrayList<>();
        for (Fakes.Player p : players.values()) all.add(p.proxy());
        return Collections.unmodifiableList(all);
    }
    @Override public ProxiedPlayer getPlayer(String name) {
        Fakes.Player p = players.get(name.toLowerCase(Locale.ROOT));
        return p == null ? null : p.proxy();
    }
    @Override public ProxiedPlayer getPlayer(UUID uuid) {
        for (Fakes.Player p : players.values()) if (p.uuid.equals(uuid)) return p.proxy();
        return null;
    }
    @Override public Map<String, ServerInfo> getServers() { return servers; }
    @Override public ServerInfo getServerInfo(String name) { return servers.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    /**
     * Throws here, where BungeeCord returns the adapter that holds its loaded configuration.
     */
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported("getConfigurationAdapter"); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported("setConfigurationAdapter"); }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported("setReconnectHandler"); }
    @Override public void stop() { stop("Proxy stopped"); }

    /** Disables the plugins (latest first), then exits. */
    @Override public synchronized void stop(String reason) {
        if (stopped) return;
        stopped = true;
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            try {
                plugin.onDisable();
                logger.info("Disabled plugin " + plugin.getDescription().getName());
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            pluginManager.unregisterListeners(plugin);
            pluginManager.unregisterCommands(plugin);
            scheduler.cancel(plugin);
        }
        scheduler.shutdown();
        out(reason);
        System.exit(0);
    }

    @Override public void registerChannel(String channel) { channels.add(channel); }
    @Override public void unregisterChannel(String channel) { channels.remove(channel); }
    @Override public Collection<String> getChannels() { return Collections.unmodifiableSet(new TreeSet<>(channels)); }
    @Override public String getGameVersion() { return "1.21"; }
    @Override public int getProtocolVersion() { return 767; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return Fakes.serverInfo(name, address, motd, restricted);
    }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        // Accepts only an InetSocketAddress and fails with ClassCastException on any other
        // address, where BungeeCord also takes other socket addresses such as Unix domain sockets.
        return Fakes.serverInfo(name, (InetSocketAddress) address, motd, restricted);
    }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }
    /**
     * Only the console receives the message, whereas BungeeCord sends a broadcast to every
     * connected player as well as logging it.
     */
    @Override public void broadcast(String message) { console.sendMessage(message); }
    @Override public void broadcast(BaseComponent... message) { console.sendMessage(message); }
    @Override public void broadcast(BaseComponent message) { console.sendMessage(message); }
    @Override public Collection<String> getDisabledCommands() { return Collections.emptySet(); }
    @Override public ProxyConfig getConfig() { throw unsupported("getConfig"); }
    /**
     * Throws, where BungeeCord returns the online players whose names match.
     */
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw unsupported("matchPlayer"); }
    @Override public Title createTitle() { throw unsupported("createTitle"); }
    @Override public Unsafe unsafe() { throw unsupported("unsafe"); }

    private static UnsupportedOperationException unsupported(String what) {
        return new UnsupportedOperationException(what + " is not supported by the stand-in proxy");
    }
}
