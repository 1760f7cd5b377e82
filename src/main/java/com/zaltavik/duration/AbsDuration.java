package com.zaltavik.duration;

import android.os.SystemClock;

/**
 * Common part of the two duration timers: the time of the last resume and the report itself.
 * Subclasses schedule the periodic reports.
 */
public abstract class AbsDuration {

    /**
     * SystemClock.elapsedRealtime() at the last onResume; 0 once paused.
     */
    protected volatile long resumeTime;

    public abstract void cancelSchedule();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void startSchedule(int intervalTime);

    /**
     * Whole seconds spent in the foreground since the last onResume, 0 when not resumed.
     */
    protected long getIntervalTime() {
        if (resumeTime <= 0) {
            return 0;
        }
        return (SystemClock.elapsedRealtime() - resumeTime) / 1000;
    }

    /**
     * Reports the foreground time so far as a duration event; isTick is true for the periodic
     * reports and false for the closing one on pause.
     */
    protected void reportDuration(boolean isTick) {
        DurationReport.report(getIntervalTime(), isTick);
    }
}
