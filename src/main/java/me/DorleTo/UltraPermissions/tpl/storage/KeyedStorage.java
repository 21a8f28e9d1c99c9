/*
 * Keeps a list of objects in memory over a storage interpreter, converting each object to and from
 * a string array whose first element is its key. The constructor initializes the interpreter with
 * the subclass structure and a callback that forwards to onOperationComplete. local stays null
 * until reloadCache runs, so reloadCache must come before get, save or remove.
 */
package me.DorleTo.UltraPermissions.tpl.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraPermissions.tpl.storage.asyncrunner.AsyncRunner;

public abstract class KeyedStorage<OBJ> {

    private KeyedStorageInterpreter interpreter;

    private ArrayList<OBJ> local;

    public KeyedStorage(KeyedStorageInterpreter interpreter){
        this.interpreter = interpreter;

        // getStructure is called from this constructor, so a subclass's own fields are not yet set
        // when it runs.
        interpreter.init(getStructure(), new Runnable(){
            @Override
            public void run() {
                onOperationComplete();
            }
        });
    }

    protected abstract String[] serialize(OBJ obj);

    protected abstract OBJ deserialize(String[] data);

    private SerializedData serializeObject(OBJ obj) {
        String[] all = serialize(obj);

        // serialize must put the key at index 0. For example, ["id1", "a", "b"] gives key "id1"
        // and data ["a", "b"].
        return new SerializedData(all[0], Arrays.copyOfRange(all, 1, all.length));
    }

    private OBJ deserializeObject(SerializedData data) {
        return deserialize(data.getAllData());
    }

    protected abstract Structure getStructure();

    protected abstract void onOperationComplete();

    public void save(OBJ obj){
        SerializedData data = serializeObject(obj);
        String key = data.getKey();

        // The loop runs over a copy, so removing from local does not throw
        // ConcurrentModificationException. Every cached object with the same key is removed, and
        // each one is serialized to compare keys.
        for(OBJ o : new ArrayList<>(local)){
            if(serializeObject(o).getKey().equals(key))
                local.remove(o);
        }

        // The cache already holds the new object by the time the interpreter's save fires
        // onComplete.
        local.add(obj);
        interpreter.save(data);
    }

    public void remove(OBJ obj) {
        String key = serializeObject(obj).getKey();

        for(OBJ o : new ArrayList<>(local)){
            if(serializeObject(o).getKey().equals(key))
                local.remove(o);
        }

        interpreter.remove(key);
    }

    public List<OBJ> get() {
        // Returns the live list itself, not a copy.
        return local;
    }

    public void reloadCache() {
        List<OBJ> list = Arrays.stream(interpreter.getAll()).map(d -> deserializeObject(d)).collect(Collectors.toList());
        // The list is replaced, not cleared, so a list obtained earlier from get keeps its old
        // contents.
        local = new ArrayList<>(list);
    }

    /**
     * The runner decides which thread performs the reload and reassigns local.
     */
    public void reloadCacheAsync(AsyncRunner runner){
        runner.run(new Runnable() {
            @Override
            public void run() {
                reloadCache();
            }
        });
    }

}
