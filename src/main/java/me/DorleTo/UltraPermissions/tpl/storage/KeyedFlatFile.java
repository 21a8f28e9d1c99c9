/*
 * Stores keyed string arrays in a YAML file inside the system directory, one top-level key per
 * record. An in-memory map mirrors the file, and getAll reads only from that map. Each save or
 * remove updates the map and the configuration, writes the whole file, and then runs the
 * completion callback. init must run before any other method, because it creates the file handle,
 * the configuration and the map. The structure argument is not used.
 */
package me.DorleTo.UltraPermissions.tpl.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.DorleTo.UltraPermissions.tpl.TechClass;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class KeyedFlatFile implements KeyedStorageInterpreter {

    private File file;
    private FileConfiguration cfg;

    private String name;

    private TechClass tc;

    private long lastTask;

    private Runnable onComplete;

    private HashMap<String, String[]> cache;

    public KeyedFlatFile(String fileName, TechClass tc) {
        this.tc = tc;
        this.name = fileName;
    }

    @Override
    public void init(Structure structure, Runnable onComplete) {
        // The path is the system directory joined with the file name given to the constructor.
        file = new File(tc.getSystemDirectory().getAbsolutePath() + "/" + name);
        cfg = YamlConfiguration.loadConfiguration(file);

        this.lastTask = 0;
        this.onComplete = onComplete;
        this.cache = new HashMap<>();

        syncCacheFromFile();
    }

    private void syncCacheFromFile() {
        cache.clear();

        for (String key : cfg.getKeys(false)) {
            List<String> list = cfg.getStringList(key);
            // Each key's string list becomes the data part of that record. The key itself is not
            // repeated inside the array.
            cache.put(key, list.toArray(new String[list.size()]));
        }
    }

    @Override
    public SerializedData[] getAll() {
        ArrayList<SerializedData> datas = new ArrayList<>();

        cache.forEach((key, data) -> datas.add(new SerializedData(key, data)));

        return datas.toArray(new SerializedData[datas.size()]);
    }

    @Override
    public void save(SerializedData data) {
        cache.put(data.getKey(), data.getData());
        cfg.set(data.getKey(), data.getData());

        try {
            // A failed write is only printed. The map and the configuration keep the change, and
            // onComplete still runs.
            cfg.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(onComplete != null)
            onComplete.run();
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
        // Setting a path to null removes it from a Bukkit configuration, so the key disappears
        // from the saved file.
        cfg.set(key, null);

        try {
            cfg.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(onComplete != null)
            onComplete.run();
    }

}
