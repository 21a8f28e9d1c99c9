// Stand-in for the Bukkit server API (not the real server): base of all events.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() { this(false); }

    /** An asynchronous event is called off the server's main thread, a synchronous one only on it. */
    public Event(boolean isAsync) { async = isAsync; }

    public final boolean isAsynchronous() { return async; }

    public abstract HandlerList getHandlers();

    public String getEventName() { return getClass().getSimpleName(); }
}
