/*
 * Keeps a local list of objects in front of a KeyedStorageInterpreter, converting between objects
 * and keyed string arrays through the subclass's serialize and deserialize. The constructor calls
 * init on the interpreter with the subclass's structure and a callback that forwards to
 * onOperationComplete. save and remove adjust the local list by key, then pass the change to the
 * interpreter. get and reloadCache replace the list with a fresh read of all stored entries.
 */
package me.DorleTo.UltraPermissions.conversion.legacyStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraPermissions.tpl.storage.SerializedData;
import me.DorleTo.UltraPermissions.tpl.storage.Structure;
import me.DorleTo.UltraPermissions.tpl.storage.asyncrunner.AsyncRunner;

public abstract class KeyedStorage<OBJ> {

    private KeyedStorageInterpreter interpreter;

    private ArrayList<OBJ> local = new ArrayList<>();

    public KeyedStorage(KeyedStorageInterpreter interpreter) {
        this.interpreter = interpreter;
        // getStructure is called from the constructor, before subclass fields are initialised, so
        // it must not rely on them.
        this.interpreter.init(getStructure(),new Runnable() {
            @Override
            public void run() {
                KeyedStorage.this.onOperationComplete();
            }
        });
    }

    protected abstract String[] serialize(OBJ obj);
    protected abstract OBJ deserialize(String[] obj);

    private SerializedData serializeObject(OBJ obj){
        String[] serialized = serialize(obj);
        // The first serialized element is the key and the rest is the data; e.g. ["u1", "admin"]
        // gives key "u1" and data ["admin"].
        return new SerializedData(serialized[0], Arrays.copyOfRange(serialized, 1, serialized.length));
    }

    private OBJ deserializeObject(SerializedData data){
        return deserialize(data.getAllData());
    }

    protected abstract Structure getStructure();

    protected abstract void onOperationComplete();

    public void save(OBJ obj){
        SerializedData d = serializeObject(obj);

        String key = d.getKey();

        // Iterating over a copy allows matching entries to be removed mid-loop; every object with
        // this key is dropped, so after the add the list holds only this one for that key.
        for(OBJ c : new ArrayList<>(local)) {
            if(serializeObject(c).getKey().equals(key)){
                local.remove(c);
            }
        }

        local.add(obj);

        interpreter.save(d);
    }

    public void remove(OBJ obj){
        String key = serializeObject(obj).getKey();

        for(OBJ c : new ArrayList<>(local)) {
            if(serializeObject(c).getKey().equals(key)){
                local.remove(c);
            }
        }

        interpreter.remove(key);
    }

    public List<OBJ> get() {
        // Every call re-reads the whole storage and returns the new list itself, not a copy.
        reloadCache();
        return local;
    }

    /**
     * Fetches the data from storage and stores it in our local cache
     */
    public void reloadCache() {
        List<OBJ> list = Arrays.stream(interpreter.getAll()).map(this::deserializeObject).collect(Collectors.toList());
        this.local = new ArrayList<>(list);
    }

    public void reloadCacheAsync(AsyncRunner asyncRunner) {
        // The reload runs through the given runner, and the new list replaces the old one by
        // assignment when it finishes.
        asyncRunner.run(new Runnable() {
            @Override
            public void run() {
                reloadCache();
            }
        });
    }

    public void destroy(){
        interpreter.destroy();
    }

    public boolean exists(){
        return interpreter.storageExists();
    }
}
