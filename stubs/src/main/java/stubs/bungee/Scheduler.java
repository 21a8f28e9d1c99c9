// Stand-in for the BungeeCord proxy: its TaskScheduler, over a cached thread pool and a timer pool.
package stubs.bungee;

import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

final class Scheduler implements TaskScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(threads("Proxy Async Thread #"));
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(4, threads("Proxy Scheduler Thread #"));

    private static ThreadFactory threads(String prefix) {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, prefix + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    final class Task implements ScheduledTask, Runnable {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable task;
        final boolean repeating;
        volatile boolean cancelled;
        volatile Future<?> future;

        Task(Plugin owner, Runnable task, boolean repeating) { this.owner = owner; this.task = task; this.repeating = repeating; }

        public int getId() { return id; }
        public Plugin getOwner() { return owner; }
        public Runnable getTask() { return task; }
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
            Future<?> f = future;
            if (f != null) f.cancel(false);
        }
        public void run() {
            if (cancelled) return;
            try {
                task.run();
            } catch (Throwable t) {
                String who = owner == null || owner.getDescription() == null ? "?" : owner.getDescription().getName();
                ProxyServer.getInstance().getLogger().log(Level.WARNING, "Task #" + id + " of " + who + " threw", t);
            } finally {
                if (!repeating) tasks.remove(id);
            }
        }
    }

    private Task add(Plugin owner, Runnable r, boolean repeating) {
        Task t = new Task(owner, r, repeating);
        tasks.put(t.id, t);
        return t;
    }

    @Override public ScheduledTask runAsync(Plugin owner, Runnable r) {
        Task t = add(owner, r, false);
        t.future = pool.submit(t);
        return t;
    }

    @Override public ScheduledTask schedule(Plugin owner, Runnable r, long delay, TimeUnit unit) {
        return schedule(owner, r, delay, 0, unit);
    }

    @Override public ScheduledTask schedule(Plugin owner, Runnable r, long delay, long period, TimeUnit unit) {
        Task t = add(owner, r, period > 0);
        t.future = period > 0 ? timer.scheduleWithFixedDelay(t, delay, period, unit) : timer.schedule(t, delay, unit);
        return t;
    }

    /**
     * An id with no live task is silently ignored in this stub, while BungeeCord's scheduler
     * throws IllegalArgumentException for an unknown id.
     */
    @Override public void cancel(int id) {
        Task t = tasks.get(id);
        if (t != null) t.cancel();
    }

    @Override public void cancel(ScheduledTask task) { task.cancel(); }

    @Override public int cancel(Plugin plugin) {
        int n = 0;
        for (Task t : tasks.values()) if (t.owner == plugin) { t.cancel(); n++; }
        return n;
    }

    /**
     * The plugin argument is ignored, so every plugin shares this stub's one cached pool, whereas
     * BungeeCord hands back the plugin's own executor service.
     */
    @Override public Unsafe unsafe() { return plugin -> pool; }

    void shutdown() {
        timer.shutdownNow();
        pool.shutdownNow();
    }
}
