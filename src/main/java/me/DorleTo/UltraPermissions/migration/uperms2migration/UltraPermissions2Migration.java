/*
 * Copies groups, users and permissions from the older storage layout into the current plugin
 * storage in one constructor run. Groups come first, then inheritance links, then users, then
 * permissions. Each later step resolves old numeric ids through the maps filled by the earlier
 * ones, so the order matters. Groups and users that already exist by name or UUID are reused
 * rather than recreated. Permissions are only added when no equal one is already stored. At the
 * end it writes a marker that makes isEligible return false.
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.DorleTo.UltraPermissions.UltraPermissions;
import me.DorleTo.UltraPermissions.migration.uperms2migration.storage.SaveType;
import me.DorleTo.UltraPermissions.migration.uperms2migration.storage.StorageController;
import me.DorleTo.UltraPermissions.migration.uperms2migration.storage.UnmigratedGroup;
import me.DorleTo.UltraPermissions.migration.uperms2migration.storage.UnmigratedPermission;
import me.DorleTo.UltraPermissions.migration.uperms2migration.storage.UnmigratedUser;
import me.DorleTo.UltraPermissions.storage.PermissionHolder;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.User;

public class UltraPermissions2Migration {

    public static void setNonEligible() {
        UltraPermissions.tc.getSystemStorage().set("UpermsMigration", "Completed");
    }

    /**
     * True until the "UpermsMigration" key exists in the system storage; setNonEligible writes it,
     * and the constructor calls that as its last step.
     */
    public static boolean isEligible() {
        return !UltraPermissions.tc.getSystemStorage().contains("UpermsMigration");
    }

    /**
     * Maps each old group to its new or existing group; the key set also serves as the id lookup
     * in getUnmigratedGroup.
     */
    private HashMap<UnmigratedGroup, Group> groupPairs;
    /**
     * Maps each old user to its new or existing user and is read by getUnmigratedUser when
     * permissions are resolved.
     */
    private HashMap<UnmigratedUser, User> userPairs;

    public UltraPermissions2Migration() {
        UltraPermissions.tc.log("Starting Migration...");
        long start = System.currentTimeMillis();

        StorageController controller = new StorageController(UltraPermissions.tc.getMySQLSettings());
        groupPairs = new HashMap<>();

        // getGroups returns groups sorted by sortid, so priorities follow that order: the third
        // group gets priority 3. The counter also advances for groups that already existed.
        int priority = 1;
        for (UnmigratedGroup unmigratedGroup : controller.getGroups()) {
            Group group = UltraPermissions.i.getGroup(unmigratedGroup.getGroupName());

            // An existing group with the same name is reused as it is, with none of the old
            // prefix, suffix, icon or default flag applied.
            if(group == null)
                group = UltraPermissions.i.createGroup(unmigratedGroup.getGroupName())
                        .prefix(unmigratedGroup.getPrefix())
                        .suffix(unmigratedGroup.getSuffix())
                        .icon(unmigratedGroup.getIcon())
                        .defaultGroup(unmigratedGroup.isDefault())
                        .priority(priority)
                        .create();

            groupPairs.put(unmigratedGroup, group);
            priority++;
        }

        // Inheritance is linked in a second pass because an inherited group may come later in the
        // sorted order, and every group must be in groupPairs before it can be looked up.
        for (Map.Entry<UnmigratedGroup, Group> entry : groupPairs.entrySet()) {
            boolean changed = false;

            for (int inherits : entry.getKey().getInherits()) {
                UnmigratedGroup dependencyGroup = getUnmigratedGroup(inherits);
                if(dependencyGroup != null) {
                    Group inheritedGroup = groupPairs.get(dependencyGroup);
                    entry.getValue().addInheritedGroup(inheritedGroup);
                }
                // Set for every listed inherited id, even one that resolves to no old group, so
                // any group with inherits is saved.
                changed = true;
            }

            if(changed)
                entry.getValue().save();
        }

        userPairs = new HashMap<>();
        for (UnmigratedUser unmigratedUser : controller.getUsers()) {
            User user = UltraPermissions.i.getUser(unmigratedUser.getUuid());

            // Users that already exist are left untouched, but they still go into userPairs so
            // their permissions are migrated below.
            if(user == null) {
                user = UltraPermissions.i.createUser(unmigratedUser.getUuid(), unmigratedUser.getPlayerName(), false);

                // Empty prefix or suffix strings are not copied, so the user stays without one.
                if(!unmigratedUser.getPrefix().isEmpty())
                    user.setPrefix(unmigratedUser.getPrefix());

                if(!unmigratedUser.getSuffix().isEmpty())
                    user.setSuffix(unmigratedUser.getSuffix());

                // Sub-group ids that map to no migrated group are skipped.
                for (int subGroupID : unmigratedUser.getSubGroups()) {
                    UnmigratedGroup unmigratedGroup = getUnmigratedGroup(subGroupID);
                    Group group = groupPairs.get(unmigratedGroup);
                    if(group != null)
                        user.addGroup(group);
                }

                UnmigratedGroup unmigratedGroup = getUnmigratedGroup(unmigratedUser.getGroupId());
                // The primary group is added last and carries the old expiration; the sub-groups
                // are added without one.
                user.addGroup(groupPairs.get(unmigratedGroup), unmigratedUser.getExpiration());

                user.setSuperadmin(unmigratedUser.isSuperadmin());
                user.save();
            }

            userPairs.put(unmigratedUser, user);
        }

        for (UnmigratedPermission unmigratedPermission : controller.getPermissions()) {
            PermissionHolder holder;

            // A 36 character holder is a user UUID, anything else is a group id
            if (unmigratedPermission.getHolder().length() == 36) {
                // A 36 character string is parsed as a UUID and mapped back through userPairs.
                // This only finds users loaded in the loop above.
                holder = userPairs.get(getUnmigratedUser(UUID.fromString(unmigratedPermission.getHolder())));
            } else {
                holder = groupPairs.get(getUnmigratedGroup(Integer.valueOf(unmigratedPermission.getHolder())));
            }

            // Permissions whose holder maps to no migrated user or group are dropped.
            if(holder == null)
                continue;

            String permission = unmigratedPermission.getPermission();
            boolean polarity = !unmigratedPermission.isNegative();
            // A world-specific raw permission such as "nether:fly" gives world "nether"; any other
            // gets "*".
            String world = unmigratedPermission.isWorldSpecific() ? unmigratedPermission.getWorld() : "*";
            String server = this.getServerStringFromSaveType(unmigratedPermission.getSaveType());
            long expiration = unmigratedPermission.getExpiration();

            // The permission is created only if the holder has none with the same node, polarity,
            // world and server, so running the migration again adds no duplicates.
            if(holder.getPermissions().exact(permission)
                    .polarity(polarity)
                    .worlds(false, world)
                    .servers(false, server).get().length == 0)
                holder.createPermission(permission)
                    .polarity(polarity).world(world).server(server).expiration(expiration).create();
        }

        long total = System.currentTimeMillis() - start;
        UltraPermissions.tc.log("Migration took " + total + " ms");

        UltraPermissions2Migration.setNonEligible();
    }

    /**
     * Maps old save types to server strings. LOCAL becomes this server's name, BUNGEE becomes
     * "BungeeCord", and GLOBAL, null or anything else becomes "*".
     */
    public String getServerStringFromSaveType(SaveType saveType) {
        if(saveType == SaveType.BUNGEE) return "BungeeCord";
        else if(saveType == SaveType.GLOBAL) return "*";
        else if(saveType == SaveType.LOCAL) return UltraPermissions.i.getServerName();
        return "*";
    }

    /**
     * Linear search over the userPairs keys; null when no old user has this UUID.
     */
    public UnmigratedUser getUnmigratedUser(UUID uuid) {
        for (UnmigratedUser unmigratedUser : userPairs.keySet()) {
            if(unmigratedUser.getUuid().equals(uuid))
                return unmigratedUser;
        }
        return null;
    }

    /**
     * Linear search over the groupPairs keys; null when no old group has this id, which callers
     * check for or pass on to the map.
     */
    public UnmigratedGroup getUnmigratedGroup(int groupId) {
        for (UnmigratedGroup unmigratedGroup : groupPairs.keySet()) {
            if(unmigratedGroup.getId() == groupId)
                return unmigratedGroup;
        }
        return null;
    }

}
