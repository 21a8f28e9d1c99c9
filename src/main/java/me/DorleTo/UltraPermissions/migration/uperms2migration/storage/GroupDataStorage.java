/*
 * Maps old group rows to UnmigratedGroup objects and back, using the column layout the older
 * storage defined. The migration only reads through getData. serialize and deserialize use the
 * same field order as columns().
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import me.DorleTo.UltraPermissions.tpl.XMaterial;
import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;
import me.DorleTo.UltraPermissions.tpl.storage.DataType;
import me.DorleTo.UltraPermissions.tpl.legacy.storage.OldStorage;
import me.DorleTo.UltraPermissions.tpl.legacy.storage.SaveMethod;

public class GroupDataStorage extends OldStorage<UnmigratedGroup> {

    public GroupDataStorage(SaveMethod interpreter) {
        super(interpreter);
    }

    @Override
    public DataColumn[] columns() {
        // The array order is the row order, so serialize and deserialize read and write the same
        // indexes: 0 is id, 5 is inherits, 7 is icon.
        return new DataColumn[]{
                new DataColumn(DataType.INT, "id"),
                new DataColumn(DataType.VARCHAR, "groupName", 32),
                new DataColumn(DataType.VARCHAR, "prefix", 64),
                new DataColumn(DataType.VARCHAR, "suffix", 64),
                new DataColumn(DataType.TINYINT, "isDefault"),
                new DataColumn(DataType.VARCHAR, "inherits", 64),
                new DataColumn(DataType.INT, "sortid", 3),
                new DataColumn(DataType.VARCHAR, "icon", 32)
        };
    }

    @Override
    public String[] serialize(UnmigratedGroup unmigratedGroup) {
        // Inherited ids are joined with commas, so {2, 5} is stored as "2,5". The default flag is
        // stored as "1" or "0".
        return new String[]{unmigratedGroup.getId()+"", unmigratedGroup.getGroupName(), unmigratedGroup.getPrefix(), unmigratedGroup.getSuffix(), unmigratedGroup.isDefault() ? "1" : "0",
                Arrays.stream(unmigratedGroup.getInherits()).mapToObj(String::valueOf).collect(Collectors.joining(",")), unmigratedGroup.getSortid()+"", unmigratedGroup.getIcon().name()
        };
    }

    @Override
    public UnmigratedGroup deserialize(String[] data) {
        // Non-numeric pieces of the inherits text are dropped, so an empty field gives an empty
        // array and "2,x,5" gives {2, 5}. A sortid of "0" is read as 1. id and sortid must be
        // numeric or Integer.valueOf throws.
        return new UnmigratedGroup(Integer.valueOf(data[0]), data[1], data[2], data[3], data[4].equals("1"),
                Arrays.stream(data[5].split(",")).filter(value -> value.matches("[0-9]+")).mapToInt(Integer::parseInt).toArray(),
                data[6].equals("0") ? 1 : Integer.valueOf(data[6]), XMaterial.deserialize(data[7])
        );
    }

    public ArrayList<UnmigratedGroup> getData() {
        return getAllDataSets();
    }

}
