package me.DorleTo.UltraPermissions.tpl.storage;

/**
 * The columns of a keyed storage, in order. The first column is the key.
 */
public class Structure {

    private DataColumn[] collumns;

    public Structure(DataColumn... collumns) {
        this.collumns = collumns;
    }

    public DataColumn[] getAllCollumns() {
        return collumns;
    }

    public DataColumn getKey() {
        return collumns[0];
    }
}
