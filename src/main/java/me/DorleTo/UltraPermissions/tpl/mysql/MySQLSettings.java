/*
 * Holds the five values MySQLConnectionManager builds its JDBC URL and login from: host, port and
 * database go into the URL, and username and password into the login; the port stays text and is
 * concatenated as it is.
 */
package me.DorleTo.UltraPermissions.tpl.mysql;

public class MySQLSettings {

    private String host, port, database, username, password;

    public MySQLSettings(String host, String port, String database, String username, String password) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getDatabase() {
        return database;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
