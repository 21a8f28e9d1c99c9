/*
 * Stores table rows in a YAML file, one string list per row under a numeric key, and carries out
 * the Interpreter operations on that map. The file is loaded once at construction; reads come from
 * the in-memory configuration and each write is saved back straight away. The column names map
 * filter columns to positions in each list.
 */
package me.DorleTo.UltraPermissions.tpl.legacy.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FlatFileInterpreter implements Interpreter {

    private FlatFile settings;
    private String[] columns;

    private File file;
    private FileConfiguration cfg;

    public FlatFileInterpreter(FlatFile settings, String[] columns) {
        this.settings = settings;
        this.columns = columns;
        this.file = new File(settings.getPlugin().getPluginFolder().getAbsolutePath() +"/" + settings.getFileName());
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public ArrayList<String[]> getAll() {
        ArrayList<String[]> list = new ArrayList<>();
        for (String key : cfg.getKeys(false)) {
            List<String> cfgList = cfg.getStringList(key);
            list.add(cfgList.toArray(new String[cfgList.size()]));
        }

        return list;
    }

    @Override
    public void add(String[] row) {
        this.cfg.set(getUniqueId(), new ArrayList<>(Arrays.asList(row)));
        save();
    }

    /**
     * Returns the lowest unused integer key: with keys 0, 1 and 3 present it returns "2", so
     * deleted keys get reused.
     */
    public String getUniqueId(){
        int pos = 0;

        while(cfg.contains(pos + "")) pos++;

        return pos + "";
    }

    @Override
    public ArrayList<String[]> getWhere(ArrayList<Equalization> equalizations) {
        HashMap<Integer, String> filters = convertEqualization(equalizations);

        ArrayList<String[]> list = new ArrayList<>();

        for (String[] array : getAll()) {
            boolean matches = true;
            for (Map.Entry<Integer, String> filter : filters.entrySet()) {
                // A row matches only if every filter holds; an empty filter list matches every
                // row.
                if(!array[filter.getKey()].equals(filter.getValue())){
                    matches = false;
                }
            }
            if (matches) list.add(array);
        }

        return list;
    }

    @Override
    public void deleteAll() {
        // Walks a copy of the deep key list, so removing entries does not change the collection
        // being looped over.
        for (String key : new ArrayList<>(cfg.getKeys(true))) {
            cfg.set(key, null);
        }
        save();
    }

    @Override
    public void deleteWhere(ArrayList<Equalization> equalizations) {
        ArrayList<String[]> deletions = getWhere(equalizations);

        for (String[] array : deletions) {
            deleteExact(array);
        }
    }

    @Override
    public void deleteExact(String[] row) {
        for (String key : new ArrayList<>(cfg.getKeys(false))) {
            List<String> cfgList = cfg.getStringList(key);
            // Every key whose list equals the row exactly, in order, is removed, so duplicate rows
            // all go, and each removal is saved on its own.
            if(Arrays.equals(cfgList.toArray(new String[cfgList.size()]), row)){
                cfg.set(key, null);
                save();
            }
        }
    }

    private HashMap<Integer, String> convertEqualization(ArrayList<Equalization> equalizations) {
        HashMap<Integer, String> result = new HashMap<>();

        for (Equalization equalization : equalizations) {
            String column = equalization.getColumn();
            int index = 0;
            int i = 0;
            for (String s : columns) {
                if (s.equals(column)) index = i;
                i+=1;
            }

            result.put(index, equalization.getValue());
        }

        return result;
    }

    private void save(){
        try {
            // An IOException is only printed; the change stays in memory and the file keeps its
            // old content.
            cfg.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
