/*
 * Holds a group's settings and its list of inherited group ids, resolving those ids and its
 * permissions through the plugin. getInheritanceTree walks the inherited ids breadth-first.
 * getPermissions selects the permissions whose holder is this group's id as a string, and
 * getAdditionalPermissions selects those of the rest of the tree. Equality and hashing use only
 * the id, which stays 0 until the first save assigns one.
 */
package me.DorleTo.UltraPermissions.storage.objects;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraPermissions.UpermsPlugin;
import me.DorleTo.UltraPermissions.storage.PermissionHolder;
import me.DorleTo.UltraPermissions.tpl.XMaterial;
import me.DorleTo.UltraPermissions.utility.PermissionCollection;
import me.DorleTo.UltraPermissions.utility.PermissionCreator;

/**
 * A group of permissions. inherits holds the ids of the groups whose permissions it takes over.
 */
public class Group implements PermissionHolder {

    /**
     * Used to resolve inherited ids and permissions and to save.
     */
    private UpermsPlugin plugin;
    /**
     * 0 until the storage assigns the next free id on the first save.
     */
    private int id;
    private String name;
    private String server;
    private String world;
    private int priority;
    /**
     * Ids, not groups: a deleted group's id stays in the list, and getInheritanceTree skips it
     * when no group has that id.
     */
    private ArrayList<Integer> inherits;
    private boolean isDefault;
    private String prefix, suffix;
    private XMaterial icon;

    /**
     * The inherits list is kept as given, so addInheritedGroup changes the caller's list.
     */
    public Group(UpermsPlugin plugin, int id, String name, String server, String world, int priority, ArrayList<Integer> inherits, boolean isDefault, String prefix, String suffix, XMaterial icon) {
        this.plugin = plugin;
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

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getWorld() {
        return world;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ArrayList<Integer> getInherits() {
        return inherits;
    }

    public void addInheritedGroup(Group group) {
        // Takes the group's current id without a duplicate check, so a group not yet saved adds 0.
        inherits.add(group.getId());
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public XMaterial getIcon() {
        return icon;
    }

    public void setIcon(XMaterial icon) {
        this.icon = icon;
    }

    /**
     * This group and every group it inherits from, directly or through other groups, each once.
     */
    public List<Group> getInheritanceTree() {
        List<Group> tree = new ArrayList<>();
        tree.add(this);

        // The list grows while it is walked, which makes the walk breadth-first. Example: A
        // inherits B and C, and B inherits C, gives [A, B, C]. A cycle ends because contains
        // rejects groups already in the list: A inherits B and B inherits A gives [A, B].
        for (int i = 0; i < tree.size(); i++) {
            for (int inherited : tree.get(i).inherits) {
                Group group = plugin.getGroup(inherited);
                // Null when no group has the inherited id.
                if (group != null && !tree.contains(group))
                    tree.add(group);
            }
        }

        return tree;
    }

    @Override
    public String getHolderId() {
        // The id as a string, which is the form a permission's holder uses.
        return id + "";
    }

    @Override
    public PermissionCollection getPermissions() {
        return plugin.getPermissions().holders(getHolderId());
    }

    /**
     * The permissions of the inherited groups.
     */
    @Override
    public PermissionCollection getAdditionalPermissions() {
        // skip(1) drops this group itself, which is always the first entry of the tree.
        return plugin.getPermissions().holders(getInheritanceTree().stream().skip(1).map(Group::getHolderId).toArray(String[]::new));
    }

    @Override
    public PermissionCreator createPermission(String permission) {
        return plugin.createPermission(this, permission);
    }

    public void save() {
        plugin.save(this);
    }

    @Override
    public boolean equals(Object o) {
        // Two unsaved groups, both with id 0, count as equal.
        return o instanceof Group && ((Group) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
