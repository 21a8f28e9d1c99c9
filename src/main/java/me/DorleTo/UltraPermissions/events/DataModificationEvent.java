package me.DorleTo.UltraPermissions.events;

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

    public DataModificationEvent(DataType type) {
        this.type = type;
    }

    public DataType getType() {
        return type;
    }

    public enum DataType {
        PERMISSION, GROUP, USER
    }
}
