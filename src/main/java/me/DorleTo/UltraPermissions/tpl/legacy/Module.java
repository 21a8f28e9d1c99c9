/*
 * Named plugin part that registers itself as a Bukkit event listener and then calls Enable, a hook
 * that subclasses override; log prefixes each message with the name in brackets.
 */
package me.DorleTo.UltraPermissions.tpl.legacy;

import me.DorleTo.UltraPermissions.tpl.TechClass;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Module implements Listener {

    private String name;

    public TechClass tc;

    public Module(String name, TechClass techClass) {
        this.name = name;
        this.tc = techClass;

        Bukkit.getPluginManager().registerEvents(this, techClass.getPlugin());

        // An overriding Enable runs before the subclass's own field initialisers.
        Enable();
    }

    public void Enable() {

    }

    public void log(String s) {
        tc.log("[" + name + "] " + s);
    }

    public JavaPlugin getPlugin() {
        return tc.getPlugin();
    }
}
