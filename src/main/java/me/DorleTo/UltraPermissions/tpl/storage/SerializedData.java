package me.DorleTo.UltraPermissions.tpl.storage;

/**
 * One stored row: its key and the values of the other columns.
 */
public class SerializedData {

    private String key;
    private String[] data;

    public SerializedData(String key, String[] data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public String[] getData() {
        return data;
    }

    public String[] getAllData() {
        String[] all = new String[data.length + 1];
        all[0] = key;
        System.arraycopy(data, 0, all, 1, data.length);
        return all;
    }
}
