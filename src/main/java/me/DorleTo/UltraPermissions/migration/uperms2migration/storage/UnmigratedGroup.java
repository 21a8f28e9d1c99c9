/*
 * Holds one group row from the older storage as read by GroupDataStorage: id, name, prefix,
 * suffix, default flag, inherited ids, sort id and icon. It is read-only after construction.
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration.storage;

import me.DorleTo.UltraPermissions.tpl.XMaterial;

public class UnmigratedGroup {

    /**
     * The numeric id that inherits, user group ids and permission holders refer to.
     */
    private int id;
    private String groupName, prefix, suffix;
    private boolean isDefault;
    /**
     * Ids of other old groups; the migration resolves each through getUnmigratedGroup and skips
     * those that match none.
     */
    private int[] inherits;
    /**
     * Sort key for StorageController.getGroups; a stored 0 is read as 1.
     */
    private int sortid;
    private XMaterial icon;

    public UnmigratedGroup(int id, String groupName, String prefix, String suffix, boolean isDefault, int[] inherits, int sortid, XMaterial icon) {
        this.id = id;
        this.groupName = groupName;
        this.prefix = prefix;
        this.suffix = suffix;
        this.isDefault = isDefault;
        this.inherits = inherits;
        this.sortid = sortid;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int[] getInherits() {
        return inherits;
    }

    public int getSortid() {
        return sortid;
    }

    public XMaterial getIcon() {
        return icon;
    }

}
