/*
 * Maps old user rows to UnmigratedUser objects and back. The layout is nine columns: UUID, name,
 * superadmin flag, prefix, suffix, primary group, sub-groups, previous group and expiration.
 * serialize and deserialize use the same indexes as columns(). The migration reads the rows
 * through getData.
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;
import me.DorleTo.UltraPermissions.tpl.storage.DataType;
import me.DorleTo.UltraPermissions.tpl.legacy.storage.OldStorage;
import me.DorleTo.UltraPermissions.tpl.legacy.storage.SaveMethod;

public class UserDataStorage extends OldStorage<UnmigratedUser> {

    public UserDataStorage(SaveMethod interpreter) {
        super(interpreter);
    }

    @Override
    public DataColumn[] columns() {
        // The order here fixes the indexes: 0 is the UUID, 6 the comma-joined sub-groups, 8 the
        // expiration.
        return new DataColumn[]{
                new DataColumn(DataType.VARCHAR, "uuid", 36),
                new DataColumn(DataType.VARCHAR, "playerName", 32),
                new DataColumn(DataType.TINYINT, "isSuperadmin"),
                new DataColumn(DataType.VARCHAR, "prefix", 64),
                new DataColumn(DataType.VARCHAR, "suffix", 64),
                new DataColumn(DataType.INT, "groupId"),
                new DataColumn(DataType.VARCHAR, "subGroups", 64),
                new DataColumn(DataType.INT, "previousGroupId"),
                new DataColumn(DataType.BIGINT, "expiration")
        };
    }

    @Override
    public String[] serialize(UnmigratedUser unmigratedUser) {
        // Superadmin is stored as "1" or "0", and sub-groups {3, 4} as "3,4".
        return new String[]{unmigratedUser.getUuid().toString(), unmigratedUser.getPlayerName(), unmigratedUser.isSuperadmin() ? "1" : "0",
                unmigratedUser.getPrefix(), unmigratedUser.getSuffix(), unmigratedUser.getGroupId()+"",
                Arrays.stream(unmigratedUser.getSubGroups()).mapToObj(String::valueOf).collect(Collectors.joining(",")),
                unmigratedUser.getPreviousGroupId()+"", unmigratedUser.getExpiration()+""
        };
    }

    @Override
    public UnmigratedUser deserialize(String[] data) {
        // data[0] must be a valid UUID string and the group and expiration fields must be numeric,
        // or parsing throws. Non-numeric sub-group pieces are dropped, so an empty field gives no
        // sub-groups.
        return new UnmigratedUser(UUID.fromString(data[0]), data[1], data[2].equals("1"), data[3], data[4], Integer.valueOf(data[5]),
                Arrays.stream(data[6].split(",")).filter(value -> value.matches("[0-9]+")).mapToInt(Integer::parseInt).toArray(),
                Integer.valueOf(data[7]), Long.valueOf(data[8]));
    }

    public ArrayList<UnmigratedUser> getData() {
        return getAllDataSets();
    }

}
