package me.DorleTo.UltraPermissions.base;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class SpigotTechPlugin extends JavaPlugin {

    /**
     * Put in front of every chat message the plugin sends.
     */
    public abstract String getPrefix();

    public File getPluginFolder() {
        return getDataFolder();
    }
}
