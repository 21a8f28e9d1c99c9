// Stand-in for the Bukkit server API (not the real server): a runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTask(Plugin plugin) {
        checkNew();
        return task = Bukkit.getScheduler().runTask(plugin, this);
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNew();
        return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNew();
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) {
        checkNew();
        return task = Bukkit.getScheduler().runTaskAsynchronously(plugin, this);
    }

    // synchronized: an async run() that cancels itself waits until the task is known
    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("not scheduled yet");
        task.cancel();
    }

    private void checkNew() {
        if (task != null) throw new IllegalStateException("already scheduled as task " + task.getTaskId());
    }
}
