/*
 * Backend contract: init once, then read all records, save one, or remove one by key.
 */
package me.DorleTo.UltraPermissions.tpl.storage;

public interface KeyedStorageInterpreter {

    public void init(Structure structure, Runnable onComplete);

    public SerializedData[] getAll();

    public void save(SerializedData data);

    public void remove(String key);

}
