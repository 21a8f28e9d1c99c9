/*
 * Holds one old permission row. The raw text can carry an optional world and a leading minus, and
 * the accessors take it apart. isWorldSpecific, getWorld, getPermission and isNegative all
 * re-split the same string on each call.
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration.storage;

public class UnmigratedPermission {

    private String holder, permission;
    private long expiration;
    private SaveType saveType;

    public UnmigratedPermission(String holder , String permission, long expiration, SaveType saveType) {
        this.holder = holder;
        this.permission = permission;
        this.expiration = expiration;
        this.saveType = saveType;
    }

    public boolean isWorldSpecific() {
        // Any colon marks the permission as world-specific, with the world taken from the part
        // before the first colon.
        return this.permission.contains(":");
    }

    public String getWorld() {
        return this.permission.split(":")[0];
    }

    /**
     * For "nether:-fly.use" this gives "fly.use": the world part is cut off, then the minus. With
     * more than one colon, only the text between the first and second colon is kept.
     */
    public String getPermission() {
        String p = this.permission;

        if(isWorldSpecific())
            p = this.permission.split(":")[1];

        if(isNegative())
            p = p.substring(1);

        return p;
    }

    public boolean isNegative() {
        // The minus is checked after the world part when there is one, so "nether:-fly" and "-fly"
        // are both negative.
        return this.permission.contains(":") ? this.permission.split(":")[1].startsWith("-") : this.permission.startsWith("-");
    }

    public String getHolder() {
        return holder;
    }

    public String getRawPermission() {
        // The unparsed text, used by serialize so the row is written back as it was read.
        return permission;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public SaveType getSaveType() {
        return saveType;
    }
}
