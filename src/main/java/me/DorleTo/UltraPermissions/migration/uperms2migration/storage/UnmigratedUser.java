/*
 * Holds one user row from the older storage as read by UserDataStorage. The migration copies the
 * UUID, name, superadmin flag, prefix, suffix, primary group with its expiration, and sub-groups.
 * All fields are set once in the constructor.
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration.storage;

import java.util.UUID;

public class UnmigratedUser {

    private UUID uuid;
    private String playerName;
    private boolean superadmin;
    private String prefix, suffix;
    /**
     * Id of the primary group; the migration adds it with the expiration below.
     */
    private int groupId;
    /**
     * Extra group ids. Ids that match no migrated group are skipped, and these are added without
     * an expiration.
     */
    private int[] subGroups;
    /**
     * Read and written by UserDataStorage along with the other fields.
     */
    private int previousGroupId;
    /**
     * The migration passes this value as the expiration of the primary group.
     */
    private long expiration;

    public UnmigratedUser(UUID uuid, String playerName, boolean superadmin, String prefix, String suffix, int groupId, int[] subGroups, int previousGroupId, long expiration) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.superadmin = superadmin;
        this.prefix = prefix;
        this.suffix = suffix;
        this.groupId = groupId;
        this.subGroups = subGroups;
        this.previousGroupId = previousGroupId;
        this.expiration = expiration;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean isSuperadmin() {
        return superadmin;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getGroupId() {
        return groupId;
    }

    public int[] getSubGroups() {
        return subGroups;
    }

    public int getPreviousGroupId() {
        return previousGroupId;
    }

    public long getExpiration() {
        return expiration;
    }
}
