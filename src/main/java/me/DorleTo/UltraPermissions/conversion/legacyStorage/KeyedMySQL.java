/*
 * Stores keyed rows in one MySQL table whose columns come from the Structure given to init. getAll
 * and storageExists take a connection from the manager directly and run synchronously. Writes are
 * built as SQL strings and handed to a processor: the one given to the constructor, or a
 * SyncMySQLProcessor when none was given. save replaces a row by deleting its key and then
 * inserting every column value, escaped for single-quoted literals. init must run before getAll,
 * save or remove, because they use the structure and processor it sets.
 */
package me.DorleTo.UltraPermissions.conversion.legacyStorage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;
import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;
import me.DorleTo.UltraPermissions.tpl.storage.SerializedData;
import me.DorleTo.UltraPermissions.tpl.storage.Structure;
import me.DorleTo.UltraPermissions.tpl.storage.processors.MySQLProcessor;
import me.DorleTo.UltraPermissions.tpl.storage.processors.SyncMySQLProcessor;

public class KeyedMySQL implements KeyedStorageInterpreter {

    private MySQLConnectionManager mySQLConnectionManager;
    private String tableName;
    private Structure structure;
    /**
     * Set to a new SyncMySQLProcessor by init; it also becomes the preferred processor when the
     * constructor received none.
     */
    private MySQLProcessor fallbackProcessor;
    private MySQLProcessor preferredProcessor;

    public KeyedMySQL(MySQLConnectionManager mySQLConnectionManager, String tableName){
        this.mySQLConnectionManager = mySQLConnectionManager;
        this.tableName = tableName;
    }

    public KeyedMySQL(MySQLConnectionManager mySQLConnectionManager, String tableName, MySQLProcessor preferredProcessor){
        this.mySQLConnectionManager = mySQLConnectionManager;
        this.tableName = tableName;
        this.preferredProcessor = preferredProcessor;
    }

    @Override
    public void init(Structure structure, Runnable onOperationComplete) {
        this.structure = structure;

        this.fallbackProcessor = new SyncMySQLProcessor();
        this.fallbackProcessor.init(mySQLConnectionManager, onOperationComplete);

        // A supplied processor is initialised with the same connection manager and callback as the
        // fallback.
        if(this.preferredProcessor != null){
            this.preferredProcessor.init(mySQLConnectionManager, onOperationComplete);
        } else {
            this.preferredProcessor = this.fallbackProcessor;
        }
    }

    @Override
    public SerializedData[] getAll() {
        List<SerializedData> list = new ArrayList<>();

        try (Connection conn = mySQLConnectionManager.getConnection();
             PreparedStatement statement = conn.prepareStatement("SELECT * FROM " + tableName + ";")) {
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()){
                List<String> strings = new ArrayList<>();
                // Columns are read by position, from 1 to the structure's column count, and the
                // first is taken as the key; e.g. with three columns, a row ("u1", "a", "b")
                // becomes key "u1" with data ["a", "b"].
                for(int i = 1; i <= structure.getAllCollumns().length; i++){
                    strings.add(resultSet.getString(i));
                }
                String[] set = strings.toArray(new String[strings.size()]);
                list.add(new SerializedData(set[0], Arrays.copyOfRange(set, 1, set.length)));
            }
            resultSet.close();
        } catch (SQLException e) {
            // A failed read is not an empty table
            throw new IllegalStateException(e);
        }

        return list.toArray(new SerializedData[list.size()]);
    }

    @Override
    public void save(SerializedData data) {
        String[] collumnNames = Arrays.stream(structure.getAllCollumns()).map(DataColumn::getName).toArray(String[]::new);

        // Deleting by key first makes the following insert act as an overwrite of any row with
        // that key.
        remove(data.getKey());

        // Values are paired with column names by position, so getAllData must follow the
        // structure's column order.
        String[] values = Arrays.stream(data.getAllData()).map(KeyedMySQL::escape).toArray(String[]::new);

        preferredProcessor.update("INSERT INTO " + tableName + " (" + String.join(", ", collumnNames) + ") " +
                "VALUES ('" + String.join("', '", values) + "');");
    }

    @Override
    public void remove(String key) {
        preferredProcessor.update("DELETE FROM " + tableName + " WHERE " + structure.getKey().getName() + "='" + escape(key) + "';");
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escape(String value){
        if(value == null) return null;
        // Backslashes are doubled and single quotes doubled, e.g. it's becomes it''s and a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public void destroy() {
        // A separate synchronous processor does the drop, so it does not depend on the processors
        // set up by init.
        MySQLProcessor processor = new SyncMySQLProcessor();
        processor.init(mySQLConnectionManager, new Runnable() {
            @Override
            public void run() {
                System.out.println("Successfully deleted table " + tableName);
            }
        });
        processor.update("DROP TABLE " + tableName);
    }

    @Override
    public boolean storageExists() {
        try (Connection conn = mySQLConnectionManager.getConnection();
             ResultSet result = conn.getMetaData().getTables(conn.getCatalog(), null, tableName, null)) {
            // Tables are matched by exact name in the connection's current catalog, across any
            // schema and type; at least one match means the table exists, and a lookup error
            // returns false.
            return result.next();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
