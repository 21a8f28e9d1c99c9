package me.DorleTo.UltraPermissions.storage;

import java.util.UUID;

import me.DorleTo.UltraPermissions.tpl.Callback;
import me.DorleTo.UltraPermissions.utility.PermissionCollection;
import me.DorleTo.UltraPermissions.utility.PermissionCreator;

public interface PermissionHolder {

    public String getName();

    public String getHolderId();

    public PermissionCollection getPermissions();

    public PermissionCollection getAdditionalPermissions();

    public PermissionCreator createPermission(String permission);

    Callback<UUID> openGUI();
}
