package me.DorleTo.UltraPermissions.tpl.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a new connection for each caller, who closes it. After close() no more connections are
 * handed out.
 */
public class MySQLConnectionManager {

    private MySQLSettings settings;
    private boolean closed;

    public MySQLConnectionManager(MySQLSettings settings) {
        this.settings = settings;
    }

    public Connection getConnection() throws SQLException {
        if(closed)
            throw new SQLException("The MySQL connection manager is closed");

        return DriverManager.getConnection("jdbc:mysql://" + settings.getHost() + ":" + settings.getPort() + "/" + settings.getDatabase()
                + "?useSSL=false&characterEncoding=utf-8", settings.getUsername(), settings.getPassword());
    }

    /**
     * Reports a failure on the console, so the caller only has to stop.
     */
    public boolean testConnection() {
        try {
            getConnection().close();
            return true;
        } catch (SQLException e) {
            System.out.println("MySQL connection failed, check your credentials: " + e.getMessage());
            return false;
        }
    }

    public void close() {
        closed = true;
    }
}
