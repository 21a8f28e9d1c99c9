/*
 * Bukkit event announcing that permission, group or user data changed; it carries only the kind of
 * data. Every instance shares one static handler list, which both getHandlers and getHandlerList
 * return.
 */
package me.DorleTo.UltraPermissions.events;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class DataModificationEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private DataType type;

    // Asynchronous when the data is modified off the main thread, e.g. by the conversion
    public DataModificationEvent(DataType type) {
        super(!Bukkit.isPrimaryThread());
        this.type = type;
    }

    public DataType getType() {
        return type;
    }

    public enum DataType {
        PERMISSION, GROUP, USER
    }
}
