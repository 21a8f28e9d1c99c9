package me.DorleTo.UltraPermissions.storage.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import me.DorleTo.UltraPermissions.UpermsPlugin;
import me.DorleTo.UltraPermissions.storage.PermissionHolder;
import me.DorleTo.UltraPermissions.utility.GroupCollection;
import me.DorleTo.UltraPermissions.utility.PermissionCollection;
import me.DorleTo.UltraPermissions.utility.PermissionCreator;

/**
 * A player. groups maps the id of each group the player is in to the time that membership
 * expires, 0 meaning never.
 */
public class User implements PermissionHolder {

    private UpermsPlugin plugin;
    private UUID uuid;
    private String name;
    private boolean superadmin;
    private String prefix, suffix;
    private HashMap<Integer, Long> groups;

    public User(UpermsPlugin plugin, UUID uuid, String name, boolean superadmin, String prefix, String suffix, HashMap<Integer, Long> groups) {
        this.plugin = plugin;
        this.uuid = uuid;
        this.name = name;
        this.superadmin = superadmin;
        this.prefix = prefix;
        this.suffix = suffix;
        this.groups = groups;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setPlayerName(String name) {
        this.name = name;
    }

    public boolean isSuperadmin() {
        return superadmin;
    }

    public void setSuperadmin(boolean superadmin) {
        this.superadmin = superadmin;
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

    public HashMap<Integer, Long> getGroupExpirations() {
        return groups;
    }

    public void addGroup(Group group) {
        addGroup(group, 0);
    }

    public void addGroup(Group group, long expiration) {
        groups.put(group.getId(), expiration);
    }

    /**
     * The groups the player is in now, expired memberships and deleted groups left out.
     */
    public ArrayList<Group> getActiveGroups() {
        return groups.entrySet().stream()
                .filter(entry -> entry.getValue() <= 0 || entry.getValue() > System.currentTimeMillis())
                .map(entry -> plugin.getGroup(entry.getKey())).filter(Objects::nonNull)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public String getHolderId() {
        return uuid.toString();
    }

    @Override
    public PermissionCollection getPermissions() {
        return plugin.getPermissions().holders(getHolderId());
    }

    /**
     * The permissions of the player's groups and of the groups they inherit from, of those groups
     * on every server or this one.
     */
    @Override
    public PermissionCollection getAdditionalPermissions() {
        return getAdditionalPermissions(null);
    }

    // With a world, only of the groups on every world or that one
    private PermissionCollection getAdditionalPermissions(String world) {
        GroupCollection groups = new GroupCollection(plugin, getActiveGroups().stream().flatMap(group -> group.getInheritanceTree().stream())
                .distinct().toArray(Group[]::new)).thisServer();

        return plugin.getPermissions().holders((world == null ? groups : groups.worlds(true, world)).getStream().map(Group::getHolderId).toArray(String[]::new));
    }

    public PermissionCollection getAllPermissions() {
        return getAllPermissions(null);
    }

    /**
     * Own and group permissions together, expired ones left out; with a world, the group ones only
     * of groups on every world or that one.
     */
    public PermissionCollection getAllPermissions(String world) {
        ArrayList<Permission> all = getPermissions().getList();
        all.addAll(getAdditionalPermissions(world).getList());
        all.removeIf(Permission::isExpired);

        return new PermissionCollection(plugin, all);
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
        return o instanceof User && ((User) o).uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
