/*
 * Holds the file name and plugin that a flat-file store needs; FlatFileInterpreter resolves the
 * name against the plugin folder, and OldStorage picks the YAML backend when given this type.
 */
package me.DorleTo.UltraPermissions.tpl.legacy.storage;

import me.DorleTo.UltraPermissions.base.SpigotTechPlugin;

public class FlatFile implements SaveMethod {

    private String fileName;
    private SpigotTechPlugin plugin;

    public FlatFile(String fileName, SpigotTechPlugin plugin){
        this.fileName = fileName;
        this.plugin = plugin;
    }

    /*
    -------------------------------------------------------------
    Getters
    -------------------------------------------------------------
    */

    public String getFileName() {
        return fileName;
    }

    public SpigotTechPlugin getPlugin() {
        return plugin;
    }
}
