/*
 * Keeps keyed string lists in a YAML file in the system directory, mirrored in an in-memory map.
 * init loads the file and fills the map. getAll reads only from the map. save and remove update
 * the map first, then the YAML configuration and the file. save defers its file write to a Bukkit
 * task, remove writes at once, and both run the completion callback after writing. The map is
 * locked on itself whenever it is read or changed.
 */
package me.DorleTo.UltraPermissions.conversion.legacyStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.DorleTo.UltraPermissions.tpl.TechClass;
import me.DorleTo.UltraPermissions.tpl.storage.SerializedData;
import me.DorleTo.UltraPermissions.tpl.storage.Structure;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

public class KeyedFlatFile implements KeyedStorageInterpreter {

    private File file;
    private FileConfiguration cfg;
    private String name;
    private TechClass tc;
    private long lastTask;
    private Runnable onComplete;

    /**
     * Mirror of the file contents keyed by top-level YAML key; it is created in init, so init must
     * run before any other method touches it.
     */
    private HashMap<String, String[]> cache;

    public KeyedFlatFile(String name, TechClass tc){
        this.tc = tc;
        this.name = name;
    }

    @Override
    public void init(Structure structure, Runnable onComplete) {
        // The file is named by the constructor's name and sits directly in the directory returned
        // by getSystemDirectory.
        this.file = new File(tc.getSystemDirectory().getAbsolutePath() + "/" + name);
        this.cfg = YamlConfiguration.loadConfiguration(file);
        this.lastTask = 0;
        this.onComplete = onComplete;
        this.cache = new HashMap<>();

        syncCacheFromFile();
    }

    /**
     * Clears the map, then adds every top-level key of the loaded configuration with its string
     * list converted to an array.
     */
    private void syncCacheFromFile(){
        synchronized (cache){
            cache.clear();
            for(String key : cfg.getKeys(false)){
                List<String> stringList = cfg.getStringList(key);
                cache.put(key, stringList.toArray(new String[stringList.size()]));
            }
        }
    }

    @Override
    public SerializedData[] getAll() {
        List<SerializedData> list = new ArrayList<>();
        synchronized (cache){
            // Only the copy into the list happens under the lock; the array is built after the
            // lock is released.
            cache.forEach((key, values) -> list.add(new SerializedData(key, values)));
        }
        return list.toArray(new SerializedData[list.size()]);
    }

    @Override
    public void save(SerializedData serializedData) {
        synchronized (cache){
            // Updating the cache first means getAll returns the new value at once, before the
            // scheduled write runs.
            cache.put(serializedData.getKey(), serializedData.getData());
        }

        new BukkitRunnable() {
            @Override
            public void run() {
                // Written as the cache holds it now, so a key removed meanwhile stays removed
                synchronized (cache){
                    cfg.set(serializedData.getKey(), cache.get(serializedData.getKey()));
                }
                try {
                    cfg.save(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The callback still runs when saving failed, because the exception is only
                // printed.
                if(onComplete != null)
                    onComplete.run();
            }
        }.runTask(tc.getPlugin());
    }

    @Override
    public void remove(String key) {
        synchronized (cache){
            cache.remove(key);
        }

        // Setting a key to null drops it from the configuration before the whole file is written
        // again.
        cfg.set(key, null);
        try {
            cfg.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(onComplete != null)
            onComplete.run();
    }

    @Override
    public void destroy() {
        file.delete();
    }

    @Override
    public boolean storageExists() {
        return file.exists();
    }
}
