/*
 * Builds a group step by step. The constructor fills in defaults, each setter changes that one
 * group and returns the builder for chaining, and create saves the group and returns it.
 */
package me.DorleTo.UltraPermissions.utility;

import java.util.ArrayList;
import java.util.Arrays;

import me.DorleTo.UltraPermissions.UpermsPlugin;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.tpl.XMaterial;

public class GroupCreator {

    private Group group;

    public GroupCreator(UpermsPlugin plugin, String name) {
        // Defaults are id 0, server and world "*", priority 1, no inherited groups, not a default
        // group, empty prefix and suffix, and a yellow glass pane icon.
        this.group = new Group(plugin, 0, name, "*","*", 1, new ArrayList<>(), false, "", "", XMaterial.YELLOW_STAINED_GLASS_PANE);
    }

    public GroupCreator server(String server) {
        group.setServer(server);
        return this;
    }

    public GroupCreator world(String world) {
        group.setWorld(world);
        return this;
    }

    public GroupCreator inherits(Group... groups) {
        // Adds each given group in argument order; an empty call adds nothing.
        Arrays.stream(groups).forEach(g -> group.addInheritedGroup(g));
        return this;
    }

    /**
     * Keeps an id the group already had elsewhere instead of the next free one.
     */
    public GroupCreator id(int id) {
        group.setId(id);
        return this;
    }

    public GroupCreator priority(int priority) {
        group.setPriority(priority);
        return this;
    }

    public GroupCreator prefix(String prefix) {
        group.setPrefix(prefix);
        return this;
    }

    public GroupCreator suffix(String suffix) {
        group.setSuffix(suffix);
        return this;
    }

    public GroupCreator defaultGroup(boolean def) {
        group.setDefault(def);
        return this;
    }

    public GroupCreator icon(XMaterial icon) {
        group.setIcon(icon);
        return this;
    }

    public Group create() {
        // Calling create again saves and returns the same object, not a new group.
        group.save();

        return group;
    }
}
