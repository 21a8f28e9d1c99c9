/*
 * Runs each update statement on the calling thread over a fresh connection, then calls onComplete;
 * init must come before the first update.
 */
package me.DorleTo.UltraPermissions.tpl.storage.processors;

import java.sql.Connection;
import java.sql.SQLException;

import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;

public class SyncMySQLProcessor implements MySQLProcessor {

    private MySQLConnectionManager mySQLConnectionManager;
    private Runnable onComplete;

    @Override
    public void init(MySQLConnectionManager mySQLConnectionManager, Runnable onComplete) {
        this.mySQLConnectionManager = mySQLConnectionManager;
        this.onComplete = onComplete;
    }

    @Override
    public void update(String query) {
        // try-with-resources closes the connection after the statement, whether it succeeded or
        // not.
        try (Connection connection = mySQLConnectionManager.getConnection()) {
            connection.prepareStatement(query).executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // onComplete also runs after a failed statement, since the catch only prints the error.
        if(onComplete != null)
            onComplete.run();
    }
}
