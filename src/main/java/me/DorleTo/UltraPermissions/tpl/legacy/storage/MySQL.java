package me.DorleTo.UltraPermissions.tpl.legacy.storage;

import me.DorleTo.UltraPermissions.tpl.TechClass;
import me.DorleTo.UltraPermissions.tpl.mysql.MySQLSettings;

/**
 * Save method for the MySQL table tableName. MySQLInterpreter gives every column the SQL type
 * getDataObject returns.
 */
public class MySQL implements SaveMethod {

    private MySQLSettings credentials;
    private String tableName;

    public MySQL(MySQLSettings credentials, String tableName, TechClass tc) {
        this.credentials = credentials;
        this.tableName = tableName;
    }

    public MySQLSettings getCredentials() {
        return credentials;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDataObject() {
        return "TEXT";
    }
}
