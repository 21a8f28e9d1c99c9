package me.DorleTo.UltraPermissions.tpl.storage.processors;

import me.DorleTo.UltraPermissions.tpl.mysql.MySQLConnectionManager;

/**
 * Runs update statements and calls onComplete after each one.
 */
public interface MySQLProcessor {

    void init(MySQLConnectionManager mySQLConnectionManager, Runnable onComplete);

    void update(String query);

}
