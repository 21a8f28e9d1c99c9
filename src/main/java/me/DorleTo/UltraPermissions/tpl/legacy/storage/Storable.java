package me.DorleTo.UltraPermissions.tpl.legacy.storage;

import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;

/**
 * An object kind kept in rows: its columns, and how one object becomes a row and back, in the
 * order of the columns.
 */
public interface Storable<OBJ> {

    DataColumn[] columns();

    String[] serialize(OBJ obj);

    OBJ deserialize(String[] row);

}
