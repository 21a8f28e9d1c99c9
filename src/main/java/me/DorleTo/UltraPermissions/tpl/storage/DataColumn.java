package me.DorleTo.UltraPermissions.tpl.storage;

/**
 * One column of a storage structure. A maxLength of 0 means the type takes no length.
 */
public class DataColumn {

    private DataType dataType;
    private String name;
    private int maxLength;

    public DataColumn(DataType dataType, String name) {
        this(dataType, name, 0);
    }

    public DataColumn(DataType dataType, String name, int maxLength) {
        this.dataType = dataType;
        this.name = name;
        this.maxLength = maxLength;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
