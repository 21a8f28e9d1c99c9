package me.DorleTo.UltraPermissions.tpl.task;

/**
 * The intervals at which an UpdateEvent is fired, in server ticks (20 per second).
 */
public enum UpdateTime {

    SECOND(20), MINUTE(20 * 60), QUARTER_HOUR(20 * 60 * 15);

    private long ticks;

    UpdateTime(long ticks) {
        this.ticks = ticks;
    }

    public long getTicks() {
        return ticks;
    }
}
