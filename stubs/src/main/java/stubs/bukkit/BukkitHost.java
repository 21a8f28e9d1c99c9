// Stand-in for the Bukkit server (not the real server): a console host that loads plugins and plays players from typed lines.
package stubs.bukkit;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class BukkitHost {
    private static final String USAGE = "commands: join <name> [uuid] | leave <name> | world <name> <world> | check <name> <permission>"
            + " | message <name> <channel> <text> | click <name> <slot> [left|right|shift_left|shift_right|middle] | screen <name>"
            + " | wait <ticks> | reload | stop";

    private record Loaded(JavaPlugin plugin, File source, PluginLoader loader) {}

    /** A plugin's class loader: the server's classes, its own, then those of the other plugins, as on a Bukkit server. */
    private static final class PluginLoader extends URLClassLoader {
        static { registerAsParallelCapable(); }

        private final BukkitHost host;

        PluginLoader(BukkitHost host, File source) throws IOException {
            super(new URL[] {source.toURI().toURL()}, BukkitHost.class.getClassLoader());
            this.host = host;
        }

        @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return own(name);
            } catch (ClassNotFoundException e) {
                List<Loaded> others;
                synchronized (host.plugins) { others = new ArrayList<>(host.plugins); }
                for (Loaded other : others) {
                    try {
                        if (other.loader != this) return other.loader.own(name);
                    } catch (ClassNotFoundException notThere) {
                        // try the next plugin
                    }
                }
                throw e;
            }
        }

        private Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, HostPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<Loaded> plugins = new ArrayList<>();
    private final Thread mainThread = Thread.currentThread();
    private volatile boolean stopped;

    public BukkitHost(File serverFolder) {
        folder = serverFolder;
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IllegalStateException("cannot create " + folder);
        Bukkit.setHost(this);
        loadPermissionsYml();
    }

    public static void main(String[] args) throws IOException {
        BukkitHost host = new BukkitHost(new File(args.length > 0 ? args[0] : "server"));
        host.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) {
            host.handle(line);
            // Ticks advance only as lines arrive, not at a real server's steady 20 per second, and
            // after each line the loop waits up to 10 s for async tasks.
            host.scheduler.awaitAsync(10_000);
        }
        host.stop();
        System.exit(0);
    }

    static void print(String line) { System.out.println(line); }

    public PluginManager getPluginManager() { return pluginManager; }
    public Messenger getMessenger() { return messenger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    /** The main thread is the one that made the host: it handles the lines and runs the ticks. */
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    public Collection<HostPlayer> getOnlinePlayers() {
        synchronized (players) { return new ArrayList<>(players.values()); }
    }

    /** An online player by name (any case), or null. */
    public HostPlayer getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    public HostPlayer getPlayer(UUID id) {
        for (HostPlayer p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    void removePlayer(HostPlayer p) {
        p.gone = true;
        if (players.remove(p.getName().toLowerCase(Locale.ROOT), p)) p.closeScreen(false);
    }

    /**
     * On a real server a world must be loaded before use; here any name yields a world, made on
     * first use and reused after that.
     */
    private World world(String name) {
        return worlds.computeIfAbsent(name, n -> () -> n);
    }

    private static Object readYaml(InputStream in) throws IOException {
        try (in) { return new Yaml(new SafeConstructor(new LoaderOptions())).load(in); }
    }

    private void loadPermissionsYml() {
        File file = new File(folder, "permissions.yml");
        if (!file.isFile()) return;
        try {
            if (!(readYaml(new FileInputStream(file)) instanceof Map<?, ?> nodes)) return;
            // A real server also reads each node's description and default from permissions.yml;
            // this host keeps only the children.
            nodes.forEach((node, body) -> {
                Map<String, Boolean> children = new LinkedHashMap<>();
                Object c = body instanceof Map<?, ?> m ? m.get("children") : null;
                if (c instanceof Map<?, ?> m) m.forEach((k, v) -> children.put(String.valueOf(k), !(v instanceof Boolean b) || b));
                else if (c instanceof List<?> l) l.forEach(k -> children.put(String.valueOf(k), true));
                pluginManager.addPermission(new Permission(String.valueOf(node), children));
            });
        } catch (Exception e) {
            print("Cannot load " + file + ": " + e);
        }
    }

    /** Loads and enables every *.jar in <server>/plugins/, in name order but each after its depend and softdepend; failures are printed. */
    public void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        Map<String, File> sources = new LinkedHashMap<>();
        Map<String, Map<?, ?>> descriptions = new HashMap<>();
        for (File jar : jars) {
            try {
                Map<?, ?> desc = description(jar);
                sources.put(String.valueOf(desc.get("name")), jar);
                descriptions.put(String.valueOf(desc.get("name")), desc);
            } catch (IOException | RuntimeException e) {
                print("Could not load " + jar + ": " + e);
            }
        }
        Set<String> seen = new HashSet<>();
        for (String name : sources.keySet()) loadAfterDependencies(name, sources, descriptions, seen);
    }

    private void loadAfterDependencies(String name, Map<String, File> sources, Map<String, Map<?, ?>> descriptions, Set<String> seen) {
        if (!seen.add(name)) return;
        List<String> depend = names(descriptions.get(name).get("depend"));
        for (String dependency : depend) {
            if (!sources.containsKey(dependency)) {
                print("Could not load " + sources.get(name) + ": unknown dependency " + dependency);
                return;
            }
        }
        List<String> after = new ArrayList<>(depend);
        after.addAll(names(descriptions.get(name).get("softdepend")));
        for (String dependency : after) if (sources.containsKey(dependency)) loadAfterDependencies(dependency, sources, descriptions, seen);
        tryLoad(sources.get(name));
    }

    private static List<String> names(Object list) {
        List<String> names = new ArrayList<>();
        if (list instanceof List<?> l) l.forEach(n -> names.add(String.valueOf(n)));
        else if (list != null) names.add(String.valueOf(list));
        return names;
    }

    private void tryLoad(File source) {
        try {
            loadPlugin(source);
        } catch (Exception | Error e) {
            print("Could not load " + source + ": " + e);
            e.printStackTrace(System.out);
        }
    }

    /** Loads a plugin from a jar or a classes folder holding plugin.yml, and enables it. */
    public Plugin loadPlugin(File jarOrClassesFolder) throws IOException, ReflectiveOperationException {
        Map<?, ?> desc = description(jarOrClassesFolder);
        String name = String.valueOf(desc.get("name"));
        PluginLoader loader = new PluginLoader(this, jarOrClassesFolder);
        Class<?> main = Class.forName(String.valueOf(desc.get("main")), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.hostInit(name, new File(new File(folder, "plugins"), name));
        synchronized (plugins) { plugins.add(new Loaded(plugin, jarOrClassesFolder, loader)); }
        try {
            // A real server first loads every plugin, calling onLoad, and enables them later as a
            // group; this host enables each plugin as soon as it is loaded, so its onEnable runs
            // before later plugins in the order exist.
            plugin.hostSetEnabled(true);
        } catch (Throwable t) {
            print("Error occurred while enabling " + name);
            t.printStackTrace(System.out);
            disable(plugin);
        }
        return plugin;
    }

    /** The plugin.yml of the jar or folder itself. */
    private static Map<?, ?> description(File jarOrClassesFolder) throws IOException {
        try (URLClassLoader own = new URLClassLoader(new URL[] {jarOrClassesFolder.toURI().toURL()}, null)) {
            URL yml = own.findResource("plugin.yml");
            // A real server also requires version in plugin.yml; this host needs only name and
            // main.
            if (yml == null || !(readYaml(yml.openStream()) instanceof Map<?, ?> desc) || desc.get("name") == null || desc.get("main") == null)
                throw new IllegalArgumentException(jarOrClassesFolder + " has no plugin.yml with name and main");
            return desc;
        }
    }

    private void disable(JavaPlugin plugin) {
        try {
            plugin.hostSetEnabled(false);
        } catch (Throwable t) {
            print("Error occurred while disabling " + plugin.getName());
            t.printStackTrace(System.out);
        }
        pluginManager.unregisterAll(plugin);
        scheduler.cancelTasks(plugin);
        messenger.unregisterAll(plugin);
    }

    private List<Loaded> disableAll() {
        List<Loaded> was;
        synchronized (plugins) {
            was = new ArrayList<>(plugins);
            plugins.clear();
        }
        for (int i = was.size() - 1; i >= 0; i--) disable(was.get(i).plugin);
        return was;
    }

    /** Disables all plugins, reads permissions.yml again, and loads the plugins again from their jars or folders. */
    public void reload() {
        List<Loaded> was = disableAll();
        pluginManager.clearPermissions();
        loadPermissionsYml();
        for (Loaded l : was) tryLoad(l.source);
    }

    /** Disables all plugins (onDisable, listeners, tasks, channels), then waits up to 5 s for async tasks. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        disableAll();
        scheduler.awaitAsync(5_000);
        scheduler.shutdown();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Waits until every async task submitted so far (and any they submit) has finished. */
    public void awaitAsync() { scheduler.awaitAsync(Long.MAX_VALUE); }

    /** One console line, then one tick ("wait n" runs exactly n ticks instead). */
    public void handle(String line) {
        String[] w = line.trim().split("\\s+", 4);
        String cmd = w[0].toLowerCase(Locale.ROOT);
        if (cmd.isEmpty() || cmd.startsWith("#")) return;
        try {
            HostPlayer p = w.length > 1 ? getPlayer(w[1]) : null;
            if (p == null && List.of("leave", "world", "check", "message", "click", "screen").contains(cmd)) {
                print(w[1] + " is not online");
                cmd = "";
            }
            switch (cmd) {
                case "" -> { }
                case "join" -> join(w[1], w.length > 2 ? UUID.fromString(w[2]) : null);
                case "leave" -> {
                    removePlayer(p);
                    print(p.getName() + " left");
                }
                case "world" -> {
                    p.setWorld(world(w[2]));
                    print(p.getName() + " is now in world " + w[2]);
                }
                case "check" -> print(p.getName() + " has " + w[2] + ": " + p.hasPermission(w[2]));
                case "message" -> {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The payload is the text as written by writeUTF, a two-byte length and then
                    // modified UTF-8, so a listener reads it back with readUTF. Text longer than
                    // 65535 encoded bytes throws an IOException, which the catch below prints as a
                    // bad line.
                    new DataOutputStream(bytes).writeUTF(w[3]);
                    messenger.dispatchIncoming(p, w[2], bytes.toByteArray());
                }
                case "click" -> {
                    String type = w.length > 3 ? w[3].split("\\s+")[0].toUpperCase(Locale.ROOT) : "LEFT";
                    InventoryClickEvent event = new InventoryClickEvent(p, p.getOpenScreen(), Integer.parseInt(w[2]), ClickType.valueOf(type));
                    if (event.getInventory() != null) pluginManager.callEvent(event);
                }
                case "screen" -> {
                    if (p.getOpenScreen() == null) print(p.getName() + " has no screen open");
                    else p.printScreen(p.getOpenScreen());
                }
                case "wait" -> {
                    tick(Integer.parseInt(w[1]));
                    return;
                }
                case "reload" -> reload();
                case "stop" -> {
                    stop();
                    return;
                }
                default -> print(USAGE);
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException | IOException e) {
            print("bad line (" + e + "); " + USAGE);
        }
        tick(1);
    }

    private void join(String name, UUID id) {
        if (getPlayer(name) != null) {
            print(name + " is already online");
            return;
        }
        if (id == null) id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        HostPlayer p = new HostPlayer(this, name, id, world("world"));
        // A real server also fires a join event after a permitted login; this host fires only
        // PlayerLoginEvent and, if the login is allowed, adds the player to the online map.
        PlayerLoginEvent event = new PlayerLoginEvent(p);
        pluginManager.callEvent(event);
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print(name + " was refused: " + event.getKickMessage());
        } else if (!p.gone) {
            players.put(name.toLowerCase(Locale.ROOT), p);
            print(name + " joined (" + id + ")");
        }
    }
}
