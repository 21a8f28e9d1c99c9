/*
 * Turns data-change callbacks into Bukkit events: each modification or deletion of a user, group
 * or permission fires a DataModificationEvent of the matching type through the plugin manager. The
 * changed object is not passed on, so listeners learn only the kind of data. A deletion fires the
 * same event as a modification, so the two cannot be told apart. Each event fires on whatever
 * thread reports the change, which sets its async flag.
 */
package me.DorleTo.UltraPermissions.events;

import me.DorleTo.UltraPermissions.storage.DataModifyListener;
import me.DorleTo.UltraPermissions.storage.objects.Group;
import me.DorleTo.UltraPermissions.storage.objects.Permission;
import me.DorleTo.UltraPermissions.storage.objects.User;

import org.bukkit.Bukkit;

public class EventManager implements DataModifyListener {

    @Override
    public void onModification(User modified) {
        Bukkit.getPluginManager().callEvent(new DataModificationEvent(DataModificationEvent.DataType.USER));
    }

    @Override
    public void onModification(Group modified) {
        Bukkit.getPluginManager().callEvent(new DataModificationEvent(DataModificationEvent.DataType.GROUP));
    }

    @Override
    public void onModification(Permission modified) {
        Bukkit.getPluginManager().callEvent(new DataModificationEvent(DataModificationEvent.DataType.PERMISSION));
    }

    @Override
    public void onDeletion(User deleted) {
        Bukkit.getPluginManager().callEvent(new DataModificationEvent(DataModificationEvent.DataType.USER));
    }

    @Override
    public void onDeletion(Group deleted) {
        Bukkit.getPluginManager().callEvent(new DataModificationEvent(DataModificationEvent.DataType.GROUP));
    }

    @Override
    public void onDeletion(Permission deleted) {
        Bukkit.getPluginManager().callEvent(new DataModificationEvent(DataModificationEvent.DataType.PERMISSION));
    }
}
