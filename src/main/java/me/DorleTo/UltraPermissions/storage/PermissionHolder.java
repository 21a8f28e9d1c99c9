package me.DorleTo.UltraPermissions.storage;

import java.util.UUID;

import me.DorleTo.UltraPermissions.tpl.Callback;
import me.DorleTo.UltraPermissions.utility.PermissionCollection;
import me.DorleTo.UltraPermissions.utility.PermissionCreator;

import org.bukkit.Bukkit;

public interface PermissionHolder {

    public String getName();

    public String getHolderId();

    public PermissionCollection getPermissions();

    public PermissionCollection getAdditionalPermissions();

    public PermissionCreator createPermission(String permission);

    /**
     * Opens, for the online player with the given UUID, a read-only screen of these permissions.
     */
    default Callback<UUID> openGUI() {
        return uuid -> new PermissionHolderGUI(Bukkit.getPlayer(uuid), this).openGUI();
    }
}
