/*
 * Reads legacy permission records through a KeyedStorage over the given interpreter, mapping each
 * seven-column row to an UnconvertedPermission. getAll hands them to ConversionManager as an
 * array.
 */
package me.DorleTo.UltraPermissions.conversion;

import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedStorage;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedStorageInterpreter;
import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;
import me.DorleTo.UltraPermissions.tpl.storage.DataType;
import me.DorleTo.UltraPermissions.tpl.storage.Structure;

public class UnconvertedPermissionStorage extends KeyedStorage<UnconvertedPermission> {

    public UnconvertedPermissionStorage(KeyedStorageInterpreter interpreter) {
        super(interpreter);
    }

    @Override
    protected Structure getStructure() {
        // The 36-wide holder column fits a UUID string, which is the length ConversionManager uses
        // to tell user holders from group ids.
        return new Structure(
                new DataColumn(DataType.INT, "id"),
                new DataColumn(DataType.VARCHAR, "holder", 36),
                new DataColumn(DataType.VARCHAR, "server", 64),
                new DataColumn(DataType.VARCHAR, "world", 64),
                new DataColumn(DataType.VARCHAR, "permission", 80),
                new DataColumn(DataType.TINYINT, "positive"),
                new DataColumn(DataType.BIGINT, "expiration"));
    }

    @Override
    protected String[] serialize(UnconvertedPermission permission) {
        return new String[0];
    }

    @Override
    protected UnconvertedPermission deserialize(String[] args) {
        int id = Integer.valueOf(args[0]);
        String holder = args[1];
        String server = args[2];
        String world = args[3];
        String permission = args[4];
        // Only "1" marks a granted permission; any other value makes it negative.
        boolean positive = args[5].equals("1");
        // Parsed as a long to match the BIGINT column; a non-numeric value throws
        // NumberFormatException.
        long expiration= Long.valueOf(args[6]);
        return new UnconvertedPermission(id, holder, server, world, permission, positive, expiration);
    }

    public UnconvertedPermission[] getAll() {
        return get().toArray(new UnconvertedPermission[get().size()]);
    }

    @Override
    protected void onOperationComplete() {

    }
}
