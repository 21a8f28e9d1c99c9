/*
 * Reads legacy group records through a KeyedStorage backed by the given interpreter and turns each
 * row into an UnconvertedGroup. getStructure declares the ten columns in order, and deserialize
 * reads a row by the same positions. getAll returns every stored record as an array for
 * ConversionManager.
 */
package me.DorleTo.UltraPermissions.conversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedStorage;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedStorageInterpreter;
import me.DorleTo.UltraPermissions.tpl.XMaterial;
import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;
import me.DorleTo.UltraPermissions.tpl.storage.DataType;
import me.DorleTo.UltraPermissions.tpl.storage.Structure;

import org.apache.commons.lang.StringUtils;

public class UnconvertedGroupStorage extends KeyedStorage<UnconvertedGroup> {

    public UnconvertedGroupStorage(KeyedStorageInterpreter interpreter) {
        super(interpreter);
    }

    @Override
    protected Structure getStructure() {
        // Column order matters: deserialize reads args[0] to args[9] by position, so a column
        // added or moved here must be mirrored there.
        return new Structure(
                new DataColumn(DataType.INT, "id"),
                new DataColumn(DataType.VARCHAR, "name", 64),
                new DataColumn(DataType.VARCHAR, "server", 64),
                new DataColumn(DataType.VARCHAR, "world", 32),
                new DataColumn(DataType.INT, "setPriority"),
                new DataColumn(DataType.VARCHAR, "inherits", 60),
                new DataColumn(DataType.TINYINT, "isDefault"),
                new DataColumn(DataType.VARCHAR, "prefix", 60),
                new DataColumn(DataType.VARCHAR, "suffix", 60),
                new DataColumn(DataType.VARCHAR, "setIcon", 132));
    }

    @Override
    protected String[] serialize(UnconvertedGroup group) {
        return new String[0];
    }

    @Override
    protected UnconvertedGroup deserialize(String[] args) {
        int id = Integer.valueOf(args[0]);
        String name = args[1];
        String server = args[2];
        String world = args[3];
        int priority = Integer.valueOf(args[4]);
        // Splits e.g. "2;5" into [2, 5]; an empty string yields an empty list, and a non-numeric
        // part throws NumberFormatException.
        List<Integer> list = Arrays.stream(StringUtils.split(args[5], ";")).map(Integer::valueOf).collect(Collectors.toList());
        // Only the exact string "1" means default; any other value, including "true", reads as
        // false.
        boolean isDefault = args[6].equals("1");

        String prefix = args[7];
        String suffix = args[8];

        XMaterial icon = XMaterial.deserialize(args[9]);

        return new UnconvertedGroup(id, name, server, world, priority, new ArrayList<>(list), isDefault, prefix, suffix, icon);
    }

    public UnconvertedGroup[] getAll() {
        // Copies the stored records into a new array sized to the current count.
        return super.get().toArray(new UnconvertedGroup[get().size()]);
    }

    @Override
    protected void onOperationComplete() {

    }
}
