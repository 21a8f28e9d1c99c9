package me.DorleTo.UltraPermissions.tpl.legacy.storage;

/**
 * A filter: the column must hold exactly this value.
 */
public class Equalization {

    private String column;
    private String value;

    public Equalization(String column, String value) {
        this.column = column;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }
}
