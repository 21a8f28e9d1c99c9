/*
 * Operations a keyed storage backend provides: setup with a structure and completion callback,
 * reading all entries, saving or removing by key, deleting itself, and checking existence.
 */
package me.DorleTo.UltraPermissions.conversion.legacyStorage;

import me.DorleTo.UltraPermissions.tpl.storage.SerializedData;
import me.DorleTo.UltraPermissions.tpl.storage.Structure;

public interface KeyedStorageInterpreter {

    void init(Structure structure, Runnable onOperationComplete);

    SerializedData[] getAll();

    void save(SerializedData data);

    void remove(String key);

    void destroy();

    boolean storageExists();

}
