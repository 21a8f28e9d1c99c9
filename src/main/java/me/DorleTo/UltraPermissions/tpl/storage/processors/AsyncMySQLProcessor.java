/*
 * Extends the synchronous processor so that each update, with its onComplete call, runs inside a
 * Bukkit async task.
 */
package me.DorleTo.UltraPermissions.tpl.storage.processors;

import me.DorleTo.UltraPermissions.tpl.TechClass;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs each update on Bukkit's async scheduler instead of the calling thread.
 */
public class AsyncMySQLProcessor extends SyncMySQLProcessor {

    private TechClass tc;

    public AsyncMySQLProcessor(TechClass tc) {
        this.tc = tc;
    }

    @Override
    public void update(String query) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs later on a worker thread, so update returns before the query is sent; init
                // must already have been called.
                AsyncMySQLProcessor.super.update(query);
            }
        }.runTaskAsynchronously(tc.getPlugin());
    }
}
