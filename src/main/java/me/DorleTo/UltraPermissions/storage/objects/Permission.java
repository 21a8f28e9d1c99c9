package me.DorleTo.UltraPermissions.storage.objects;

import java.util.UUID;

import me.DorleTo.UltraPermissions.UpermsPlugin;

/**
 * A permission node held by a user (holder is the UUID) or a group (holder is the group id).
 * Server and world are names, "*" meaning every one. An expiration of 0 means it never expires.
 */
public class Permission {

    private UpermsPlugin plugin;
    private int id;
    private String holder;
    private String world;
    private String server;
    private String name;
    private boolean positive;
    private long expiration;

    public Permission(UpermsPlugin plugin, int id, String holder, String world, String server, String name, boolean positive, long expiration) {
        this.plugin = plugin;
        this.id = id;
        this.holder = holder;
        this.world = world;
        this.server = server;
        this.name = name;
        this.positive = positive;
        this.expiration = expiration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHolder() {
        return holder;
    }

    public String getWorld() {
        return world;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getName() {
        return name;
    }

    public boolean isPositive() {
        return positive;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public boolean isExpired() {
        return expiration > 0 && expiration <= System.currentTimeMillis();
    }

    /**
     * A 36 character holder is a user's UUID, anything else a group id.
     */
    public User getPlayerHolder() {
        return holder.length() == 36 ? plugin.getUser(UUID.fromString(holder)) : null;
    }

    public Group getGroupHolder() {
        return holder.length() == 36 ? null : plugin.getGroup(Integer.parseInt(holder));
    }

    public void save() {
        plugin.save(this);
    }
}
