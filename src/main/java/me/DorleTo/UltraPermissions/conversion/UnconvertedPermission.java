/*
 * Holds one legacy permission entry: who holds it, the server and world it applies to, the
 * permission node, whether it grants or denies, and its expiration. All values are fixed by the
 * constructor.
 */
package me.DorleTo.UltraPermissions.conversion;

public class UnconvertedPermission {

    private int id;
    /**
     * Either a user's UUID string or a group id written as digits; ConversionManager tells them
     * apart by a length of 36.
     */
    private String holder;
    private String server;
    private String world;
    private String permission;
    private boolean positive;
    private long expiration;

    public UnconvertedPermission(int id, String holder, String server, String world, String permission, boolean positive, long expiration) {
        this.id = id;
        this.holder = holder;
        this.server = server;
        this.world = world;
        this.permission = permission;
        this.positive = positive;
        this.expiration = expiration;
    }

    public int getId() {
        return id;
    }

    public String getHolder() {
        return holder;
    }

    public String getServer() {
        return server;
    }

    public String getWorld() {
        return world;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isPositive() {
        return positive;
    }

    public long getExpiration() {
        return expiration;
    }
}
