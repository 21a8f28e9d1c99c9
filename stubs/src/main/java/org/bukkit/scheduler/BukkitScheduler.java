// Stand-in for the Bukkit server API (not the real server): sync tasks run when the host ticks, async ones at once on a thread pool.
package org.bukkit.scheduler;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private volatile long currentTick;
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async-task");
        t.setDaemon(true);
        return t;
    });

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin plugin;
        final Runnable body;
        final long period; // 0 = run once
        volatile long due; // the tick a sync task runs at
        volatile boolean cancelled;
        volatile FutureTask<Void> future; // set for async tasks

        Task(Plugin plugin, Runnable body, long delay, long period) {
            if (plugin == null || body == null) throw new IllegalArgumentException("plugin and task cannot be null");
            this.plugin = plugin;
            this.body = body;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override public int getTaskId() { return id; }

        @Override public void cancel() {
            cancelled = true;
            tasks.remove(id);
            if (future != null) future.cancel(false);
        }

        void run() {
            try {
                if (!cancelled) body.run();
            } catch (Throwable t) {
                System.out.println("Task #" + id + " for " + plugin.getName() + " generated an exception");
                t.printStackTrace(System.out);
            }
        }
    }

    private BukkitTask add(Task task) {
        tasks.put(task.id, task);
        try {
            if (task.future != null) pool.execute(task.future);
        } catch (RejectedExecutionException e) {
            tasks.remove(task.id);
            throw new IllegalStateException("the scheduler has been shut down", e);
        }
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(new Task(plugin, task, 0, 0)); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(new Task(plugin, task, delay, 0)); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(new Task(plugin, task, delay, Math.max(1, period)));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = new Task(plugin, task, 0, 0);
        t.future = new FutureTask<>(() -> {
            t.run();
            tasks.remove(t.id);
        }, null);
        return add(t);
    }

    public void cancelTask(int taskId) {
        Task t = tasks.get(taskId);
        if (t != null) t.cancel();
    }

    /** Host-only: cancels every task of this plugin. */
    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks.values()) if (t.plugin == plugin) t.cancel();
    }

    /** Host-only: one server tick; runs the sync tasks that are due, oldest first. */
    public void tick() {
        long now = ++currentTick;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks.values()) if (t.future == null && t.due <= now) due.add(t);
        due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        for (Task t : due) {
            t.run();
            if (t.period > 0 && !t.cancelled) t.due = now + t.period;
            else tasks.remove(t.id);
        }
    }

    /** Host-only: waits until no async task is pending, also those submitted meanwhile; false on timeout. */
    public boolean awaitAsync(long timeoutMillis) {
        long end = timeoutMillis > Long.MAX_VALUE / 2 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutMillis;
        for (Task t; (t = tasks.values().stream().filter(x -> x.future != null).findFirst().orElse(null)) != null; ) {
            try {
                t.future.get(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (TimeoutException | InterruptedException e) {
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                return false;
            } catch (CancellationException | ExecutionException e) {
                // done either way
            }
            tasks.remove(t.id, t); // the task removes itself just before its future completes
        }
        return true;
    }

    /** Host-only: accepts no more async tasks. */
    public void shutdown() { pool.shutdown(); }
}
