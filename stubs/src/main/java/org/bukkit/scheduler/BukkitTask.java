// Stand-in for the Bukkit server API (not the real server): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    void cancel();
}
