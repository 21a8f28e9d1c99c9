/*
 * Stores keyed records in one MySQL table whose columns come from a Structure, with the key in the
 * first column. init creates the table, and must run before any other method because it sets the
 * structure and the processors. getAll reads every row directly through a pooled connection. save
 * and remove send SQL through the preferred processor, or through the sync fallback when none was
 * given. Table creation always uses the fallback processor.
 */
package me.DorleTo.UltraPermissions.tpl.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;
import me.DorleTo.UltraPermissions.tpl.storage.processors.MySQLProcessor;
import me.DorleTo.UltraPermissions.tpl.storage.processors.SyncMySQLProcessor;

public class KeyedMySQL implements KeyedStorageInterpreter {

    private MySQLConnectionManager mySQLConnectionManager;
    private String tableName;

    private Structure structure;

    private MySQLProcessor fallbackProcessor;
    private MySQLProcessor preferredProcessor;

    public KeyedMySQL(MySQLConnectionManager mySQLConnectionManager, String tableName) {
        this.mySQLConnectionManager = mySQLConnectionManager;
        this.tableName = tableName;
    }

    public KeyedMySQL(MySQLConnectionManager mySQLConnectionManager, String tableName, MySQLProcessor preferredProcessor) {
        this.mySQLConnectionManager = mySQLConnectionManager;
        this.tableName = tableName;
        this.preferredProcessor = preferredProcessor;
    }

    @Override
    public void init(Structure structure, Runnable onComplete) {
        this.structure = structure;
        this.fallbackProcessor = new SyncMySQLProcessor();
        this.fallbackProcessor.init(mySQLConnectionManager, onComplete);

        if(preferredProcessor != null) {
            preferredProcessor.init(mySQLConnectionManager, onComplete);
        }else{
            // Without a preferred processor, both fields point to the same processor, which was
            // initialized once above.
            preferredProcessor = fallbackProcessor;
        }

        // A column named "uuid" whose data type name is VARCHAR and whose max length is 36 gives
        // "uuid VARCHAR(36)". A max length of 0 leaves out the size suffix.
        String[] collumns = Arrays.stream(structure.getAllCollumns())
                .map(c -> c.getName() + " " + c.getDataType().name() + (c.getMaxLength() != 0 ? "(" + c.getMaxLength() + ")" : "")).toArray(String[]::new);

        fallbackProcessor.update("CREATE TABLE IF NOT EXISTS " + tableName + " (" + String.join(", ", collumns) + ");");
    }

    @Override
    public SerializedData[] getAll() {
        ArrayList<SerializedData> datas = new ArrayList<>();

        try (Connection connection = mySQLConnectionManager.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + tableName + ";")) {
            ResultSet resultSet = statement.executeQuery();

            while(resultSet.next()) {
                ArrayList<String> row = new ArrayList<>();

                // JDBC column indexes start at 1. The loop reads as many columns as the structure
                // declares, so it relies on SELECT * returning them in structure order.
                for(int i = 1; i <= structure.getAllCollumns().length; i++)
                    row.add(resultSet.getString(i));

                String[] allData = row.toArray(new String[row.size()]);

                // The first column becomes the key and the rest become the data. For a row ("k",
                // "a", "b"), the key is "k" and the data is ["a", "b"].
                datas.add(new SerializedData(allData[0], Arrays.copyOfRange(allData, 1, allData.length)));
            }

            // Closing the statement at the end of the try block would also close the result set,
            // so this close is explicit but not required.
            resultSet.close();
        } catch (SQLException e) {
            // A failed read is not an empty table
            throw new IllegalStateException(e);
        }

        return datas.toArray(new SerializedData[datas.size()]);
    }

    @Override
    public void save(SerializedData data) {
        // Column names follow structure order, so getAllData must list its values in that order
        // with the key first.
        String[] collumns = Arrays.stream(structure.getAllCollumns()).map(DataColumn::getName).toArray(String[]::new);
        String[] values = Arrays.stream(data.getAllData()).map(KeyedMySQL::escape).toArray(String[]::new);

        // Deleting by key before inserting makes save replace an existing row instead of adding a
        // second one.
        remove(data.getKey());
        preferredProcessor.update("INSERT INTO " + tableName + " (" + String.join(", ", collumns) + ") VALUES ('" + String.join("', '", values) + "');");
    }

    @Override
    public void remove(String key) {
        // The key column is taken from the structure's key, and the key value is escaped like the
        // insert values.
        preferredProcessor.update("DELETE FROM " + tableName + " WHERE " + structure.getKey().getName() + "='" + escape(key) + "';");
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escape(String value) {
        // Backslashes are doubled before quotes, so characters added by the quote step are not
        // escaped again. For example, O'Brien becomes O''Brien.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

}
