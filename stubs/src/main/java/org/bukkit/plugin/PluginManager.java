// Stand-in for the Bukkit server API (not the real server): event dispatch and the permission registry.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.permissions.Permission;

public class PluginManager {
    private record Handler(Listener listener, Plugin plugin, Method method, Class<?> type, EventHandler info) {}

    // Immutable snapshot, sorted by priority then registration order; replaced under the lock.
    private volatile List<Handler> handlers = List.of();
    private final Object lock = new Object();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    /**
     * Bukkit throws IllegalPluginAccessException when the plugin is not enabled; this stub
     * registers the listener anyway.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Map<String, Method> methods = new LinkedHashMap<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) methods.putIfAbsent(m.getName() + Arrays.toString(m.getParameterTypes()), m);
        for (Method m : listener.getClass().getMethods())
            methods.putIfAbsent(m.getName() + Arrays.toString(m.getParameterTypes()), m);
        for (Method m : methods.values()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.isSynthetic()) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                System.out.println("[" + plugin.getName() + "] SEVERE: invalid @EventHandler " + m + " (needs one Event parameter)");
                continue;
            }
            m.setAccessible(true);
            Handler h = new Handler(listener, plugin, m, params[0], info);
            synchronized (lock) {
                List<Handler> next = new ArrayList<>(handlers);
                int i = 0;
                while (i < next.size() && next.get(i).info.priority().ordinal() <= info.priority().ordinal()) i++;
                next.add(i, h);
                handlers = List.copyOf(next);
            }
        }
    }

    /** As on a Bukkit server, a synchronous event is refused off the main thread and an asynchronous one on it. */
    public void callEvent(Event event) {
        if (event.isAsynchronous() == Bukkit.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + (event.isAsynchronous()
                    ? " cannot be triggered asynchronously from the main thread." : " may only be triggered synchronously."));
        // Bukkit skips handlers whose plugin is not enabled; this stub calls every matching
        // handler regardless.
        for (Handler h : handlers) {
            // Handlers match by parameter type through isInstance, while Bukkit calls only the
            // handlers registered on the event's own HandlerList.
            if (!h.type.isInstance(event)) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (Throwable t) {
                Throwable cause = t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t;
                System.out.println("Could not pass event " + event.getEventName() + " to " + h.plugin.getName());
                cause.printStackTrace(System.out);
            }
        }
    }

    public Permission getPermission(String name) { return permissions.get(name.toLowerCase(Locale.ROOT)); }

    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm) != null)
            throw new IllegalArgumentException("the permission " + perm.getName() + " is already defined");
    }

    /** Host-only: forgets every registered permission. */
    public void clearPermissions() { permissions.clear(); }

    /** Host-only (and HandlerList.unregisterAll): drops all handlers of this listener. */
    public void unregister(Listener listener) { remove(h -> h.listener == listener); }

    /** Host-only: drops all handlers registered by this plugin. */
    public void unregisterAll(Plugin plugin) { remove(h -> h.plugin == plugin); }

    private void remove(Predicate<Handler> which) {
        synchronized (lock) {
            List<Handler> next = new ArrayList<>(handlers);
            next.removeIf(which);
            handlers = List.copyOf(next);
        }
    }
}
