// Stand-in for the Bukkit server API (not the real server): base of all events.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() { return getClass().getSimpleName(); }
}
