// Stand-in for the Bukkit server API (not the real server): base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.*;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private Logger logger;
    private volatile boolean enabled;

    public JavaPlugin() {}

    /** Host-only: gives the plugin its plugin.yml name and data folder. */
    public final void hostInit(String pluginName, File folder) {
        this.name = pluginName;
        this.dataFolder = folder;
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.setLevel(Level.INFO);
        SimpleFormatter format = new SimpleFormatter();
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel().getName() + ": ";
                System.out.println("[" + name + "] " + level + format.formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        this.logger = l;
    }

    /** Host-only: sets the enabled flag first, then calls onEnable or onDisable. */
    public final void hostSetEnabled(boolean on) {
        if (enabled == on) return;
        enabled = on;
        if (on) onEnable(); else onDisable();
    }

    public void onEnable() {}
    public void onDisable() {}

    @Override public String getName() { return name; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public boolean isEnabled() { return enabled; }
}
