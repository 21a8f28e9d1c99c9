/*
 * Reads and writes old permission rows of holder, raw permission and expiration for one save type.
 * The type is not stored in the row but supplied to the constructor. Each row read back is tagged
 * with it, which is how the migration knows where a permission came from.
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration.storage;

import java.util.ArrayList;

import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;
import me.DorleTo.UltraPermissions.tpl.storage.DataType;
import me.DorleTo.UltraPermissions.tpl.legacy.storage.OldStorage;
import me.DorleTo.UltraPermissions.tpl.legacy.storage.SaveMethod;

public class PermissionDataStorage extends OldStorage<UnmigratedPermission> {

    /**
     * Stamped onto every permission this storage deserializes, so all rows from one storage share
     * the same type.
     */
    private SaveType saveType;

    public PermissionDataStorage(SaveMethod interpreter, SaveType saveType) {
        super(interpreter);
        this.saveType = saveType;
    }

    @Override
    public DataColumn[] columns() {
        return new DataColumn[]{
                new DataColumn(DataType.VARCHAR, "holder", 36),
                new DataColumn(DataType.VARCHAR, "permission", 64),
                new DataColumn(DataType.BIGINT, "expiration")
        };
    }

    @Override
    public String[] serialize(UnmigratedPermission unmigratedPermission) {
        return new String[]{unmigratedPermission.getHolder(), unmigratedPermission.getRawPermission(), unmigratedPermission.getExpiration()+""};
    }

    @Override
    public UnmigratedPermission deserialize(String[] data) {
        // The expiration must be numeric text, or Long.valueOf throws.
        return new UnmigratedPermission(data[0], data[1], Long.valueOf(data[2]), saveType);
    }

    public ArrayList<UnmigratedPermission> getData() {
        return getAllDataSets();
    }

    public void reloadCache() {
        // Calls getAllDataSets and discards the returned list.
        getAllDataSets();
    }

}
