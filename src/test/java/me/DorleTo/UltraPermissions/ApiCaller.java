package me.DorleTo.UltraPermissions;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A Bukkit plugin that uses the API as others would (PluginJarIT puts it in a jar of its own): it makes a default group
 * that grants "caller.node".
 */
public class ApiCaller extends JavaPlugin {

    private static final UpermsPlugin API = UltraPermissions.i;

    @Override
    public void onEnable() {
        API.createGroup("caller").defaultGroup(true).create().createPermission("caller.node").create();
    }
}
