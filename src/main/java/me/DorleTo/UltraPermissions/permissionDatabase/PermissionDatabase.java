package me.DorleTo.UltraPermissions.permissionDatabase;

import java.io.File;
import java.util.ArrayList;

import me.DorleTo.UltraPermissions.permissionDatabase.migration.PermissionDatabaseFile;
import me.DorleTo.UltraPermissions.permissionDatabase.migration.PermissionInfo;

/**
 * The known permissions of other plugins, read from the PermissionDatabaseFile YAML files
 * (*.yml) of one folder.
 */
public class PermissionDatabase {

    private ArrayList<PermissionInfo> permissions;

    public PermissionDatabase(File folder) {
        this.permissions = new ArrayList<>();

        folder.mkdirs();

        for (File file : folder.listFiles((dir, name) -> name.endsWith(".yml")))
            permissions.addAll(new PermissionDatabaseFile(file).getPermissions());
    }

    public ArrayList<PermissionInfo> getPermissions() {
        return permissions;
    }
}
