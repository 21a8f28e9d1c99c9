/*
 * Runs a Runnable, with the implementation choosing the thread.
 */
package me.DorleTo.UltraPermissions.tpl.storage.asyncrunner;

public interface AsyncRunner {

    void run(Runnable runnable);

}
