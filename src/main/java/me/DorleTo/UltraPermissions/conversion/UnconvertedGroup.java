/*
 * Holds one group record as read from the legacy group store: its legacy id, scope (server and
 * world), priority, inherited group ids, default flag, prefix, suffix and icon. Values are set
 * once in the constructor and only read through getters.
 */
package me.DorleTo.UltraPermissions.conversion;

import java.util.ArrayList;

import me.DorleTo.UltraPermissions.tpl.XMaterial;

public class UnconvertedGroup {

    /**
     * The legacy id; the conversion gives the new group this same id, so references by id keep
     * working.
     */
    private int id;
    private String name;
    private String server;
    private String world;
    private int priority;
    /**
     * Ids of inherited groups, parsed from a semicolon-separated column by
     * UnconvertedGroupStorage.
     */
    private ArrayList<Integer> inherits;
    private boolean isDefault;

    private String prefix, suffix;

    private XMaterial icon;

    public UnconvertedGroup(int id, String name, String server, String world, int priority, ArrayList<Integer> inherits, boolean isDefault, String prefix, String suffix, XMaterial icon) {
        this.id = id;
        this.name = name;
        this.server = server;
        this.world = world;
        this.priority = priority;
        this.inherits = inherits;
        this.isDefault = isDefault;
        this.prefix = prefix;
        this.suffix = suffix;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getServer() {
        return server;
    }

    public String getWorld() {
        return world;
    }

    public int getPriority() {
        return priority;
    }

    public ArrayList<Integer> getInherits() {
        return inherits;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public XMaterial getIcon() {
        return icon;
    }
}
