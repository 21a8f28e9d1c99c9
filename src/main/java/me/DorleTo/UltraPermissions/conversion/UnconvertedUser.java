/*
 * Holds one legacy user record: UUID, player name, superadmin flag, group memberships with their
 * expirations, and prefix and suffix, all fixed at construction.
 */
package me.DorleTo.UltraPermissions.conversion;

import java.util.HashMap;
import java.util.UUID;

public class UnconvertedUser {

    private UUID uuid;
    private String playerName;
    private boolean superadmin;
    /**
     * Maps legacy group id to expiration; ConversionManager copies it as it is into the new user's
     * group expirations.
     */
    private HashMap<Integer,Long> groupData;

    private String prefix, suffix;

    public UnconvertedUser(UUID uuid, String playerName, boolean superadmin, HashMap<Integer, Long> groupData, String prefix, String suffix) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.superadmin = superadmin;
        this.groupData = groupData;
        this.prefix = prefix;
        this.suffix = suffix;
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

    public HashMap<Integer, Long> getGroupData() {
        return groupData;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
}
