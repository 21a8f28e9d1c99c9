/*
 * A Bukkit event that carries the UpdateTime interval it was fired for.
 */
package me.DorleTo.UltraPermissions.tpl.task;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class UpdateEvent extends Event {

    /**
     * Bukkit finds listeners through the static getHandlerList, so it and getHandlers must return
     * this one shared list.
     */
    private static final HandlerList handlers = new HandlerList();

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private UpdateTime updateTime;

    public UpdateEvent(UpdateTime updateTime) {
        this.updateTime = updateTime;
    }

    public UpdateTime getUpdateTime() {
        return updateTime;
    }
}
