/*
 * Carries out the Interpreter operations on a MySQL table through JDBC. The credentials and table
 * name are copied from the MySQL settings at construction, and the table is created then if it
 * does not exist. Each read or write opens its own connection with DriverManager and closes it
 * along with the statement. Filter values go in as bound parameters built by whereClause and
 * whereValues, which must get the same list so placeholders and values line up. Reads throw on SQL
 * errors, while writes only print them.
 */
package me.DorleTo.UltraPermissions.tpl.legacy.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.DorleTo.UltraPermissions.tpl.mysql.MySQLSettings;

public class MySQLInterpreter implements Interpreter {

    private MySQL settings;
    private String[] columns;
    private String host, port, database, username, password, tableName;

    public MySQLInterpreter(MySQL settings, String[] columns) {
        this.settings = settings;
        this.columns = columns;

        // The values are copied once, so later changes to the credentials object are not seen by
        // this interpreter.
        MySQLSettings credentials = settings.getCredentials();

        this.host = credentials.getHost();
        this.port = credentials.getPort();
        this.database = credentials.getDatabase();
        this.username = credentials.getUsername();
        this.password = credentials.getPassword();
        this.tableName = settings.getTableName();

        createTable();
    }

    private void createTable() {
        ArrayList<String> dataArray = new ArrayList<>();

        for (String s : columns) {
            dataArray.add(s + " " + settings.getDataObject());
        }

        // Every column gets the same type from getDataObject; for columns {uuid, name} and type T
        // the statement is CREATE TABLE IF NOT EXISTS t (uuid T, name T);.
        update("CREATE TABLE IF NOT EXISTS " + tableName + " (" + String.join(", ", dataArray) + ");");
    }

    private HashMap<String, String> convert(Map.Entry<String, String>[] entrys) {
        HashMap<String, String> map = new HashMap<>();

        for (Map.Entry<String, String> entry : entrys) {
            map.put(entry.getKey(), entry.getValue());
        }

        return map;
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escape(String value) {
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public void add(String[] row) {
        // One ? per row value, bound in order; the row is expected to line up with the column
        // list, so a row {a, b} gives VALUES (?, ?).
        update("INSERT INTO " + tableName + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", Collections.nCopies(row.length, "?")) + ");", row);
    }

    @Override
    public ArrayList<String[]> getAll() {
        return get("SELECT * FROM " + tableName + ";");
    }

    @Override
    public ArrayList<String[]> getWhere(ArrayList<Equalization> equalizations) {
        return get(whereClause("SELECT * FROM " + tableName, equalizations), whereValues(equalizations));
    }

    private ArrayList<String[]> get(String query) {
        return get(query, new String[0]);
    }

    private ArrayList<String[]> get(String query, String[] params) {
        ArrayList<String[]> list = new ArrayList<>();

        try (Connection connection = getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            bind(preparedStatement, params);
            ResultSet resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {
                ArrayList<String> strings = new ArrayList<>();

                // Reads columns.length values by position, so the table's column order must match
                // the columns array.
                for (int i = 1; i <= columns.length; i++) {
                    strings.add(resultSet.getString(i));
                }

                list.add(strings.toArray(new String[strings.size()]));
            }
            resultSet.close();
        } catch (SQLException e) {
            // A failed read is not an empty table
            throw new IllegalStateException(e);
        }

        return list;
    }

    @Override
    public void deleteAll() {
        // WHERE 1 is always true, so every row is removed.
        update("DELETE FROM " + tableName + " WHERE 1;");
    }

    @Override
    public void deleteWhere(ArrayList<Equalization> equalizations) {
        update(whereClause("DELETE FROM " + tableName, equalizations), whereValues(equalizations));
    }

    @Override
    public void deleteExact(String[] row) {
        ArrayList<Equalization> list = new ArrayList<>();
        int i = 0;
        // Pairs each column with the row value at the same index, so the row needs at least as
        // many entries as there are columns.
        for (String column : this.columns) {
            list.add(new Equalization(column, row[i]));
            i++;
        }

        update(whereClause("DELETE FROM " + tableName, list), whereValues(list));
    }

    private void update(String query) {
        update(query, new String[0]);
    }

    private void update(String query, String[] params) {
        try (Connection connection = getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            bind(preparedStatement, params);
            preparedStatement.execute();
        } catch (SQLException e) {
            // An SQLException here is printed and not rethrown, so the caller gets no signal that
            // the write failed.
            e.printStackTrace();
        }
    }

    private Connection getConnection() throws SQLException {
        // On failure the SQLException goes to the caller.
        return DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false&characterEncoding=utf-8", username, password);
    }

    public String addToMySQL(String before, ArrayList<Equalization> equalizations) {
        String query = before + " WHERE ";
        ArrayList<String> dataArray = new ArrayList<>();

        for (Equalization equalization : equalizations) {
            dataArray.add(equalization.getColumn() + " = '" + escape(equalization.getValue()) + "'");
        }

        if (dataArray.isEmpty())
            query += " 1;";

        query += String.join(" AND ", dataArray);
        return query;
    }

    private String whereClause(String before, ArrayList<Equalization> equalizations) {
        // Example: filters (name, Bob) and (rank, 2) give "SELECT * FROM t WHERE name = ? AND rank
        // = ?"; an empty list gives "... WHERE  1;", which matches all rows.
        String query = before + " WHERE ";
        ArrayList<String> dataArray = new ArrayList<>();

        for (Equalization equalization : equalizations) {
            dataArray.add(equalization.getColumn() + " = ?");
        }

        if (dataArray.isEmpty())
            query += " 1;";

        query += String.join(" AND ", dataArray);
        return query;
    }

    private static String[] whereValues(ArrayList<Equalization> equalizations) {
        String[] values = new String[equalizations.size()];
        for (int i = 0; i < values.length; i++) {
            // Values come out in list order, which matches the order of the ? markers that
            // whereClause writes.
            values[i] = equalizations.get(i).getValue();
        }
        return values;
    }

    private static void bind(PreparedStatement preparedStatement, String[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1, so value i goes to marker i + 1.
            preparedStatement.setString(i + 1, String.valueOf(params[i]));
        }
    }
}
