/*
 * Row-store contract shared by the MySQL and YAML backends; rows are string arrays ordered like
 * the column list.
 */
package me.DorleTo.UltraPermissions.tpl.legacy.storage;

import java.util.ArrayList;

public interface Interpreter {

    void add(String[] row);

    ArrayList<String[]> getAll();

    ArrayList<String[]> getWhere(ArrayList<Equalization> equalizations);

    void deleteAll();

    void deleteWhere(ArrayList<Equalization> equalizations);

    void deleteExact(String[] row);

}
