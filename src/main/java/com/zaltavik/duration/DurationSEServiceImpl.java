/*
 * Times foreground sessions with a single-thread scheduled executor. onResume records resumeTime
 * and starts a repeating reportDuration(true). onPause may send reportDuration(false), then shuts
 * the executor down.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.utils.SdkLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DurationSEServiceImpl extends AbsDuration {

    private ScheduledExecutorService sSeService;

    @Override
    public void cancelSchedule() {
        try {
            if (sSeService != null) {
                sSeService.shutdownNow();
                // A shut-down executor rejects new tasks, so the field is cleared and
                // startSchedule makes a fresh one on the next resume.
                sSeService = null;
            } else {
                SdkLogger.log("inner error : sSeService  inconrrect,is null");
            }
        } catch (Throwable e) {
            SdkLogger.log("inner error :cancelSchedule has error: " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        // Sends a closing reportDuration(false) only when getIntervalTime() exceeds 1, then stops the
        // periodic ticks.
        if (getIntervalTime() > 1) {
            reportDuration(false);
        }
        cancelSchedule();
    }

    @Override
    public void onResume() {
        resumeTime = SystemClock.elapsedRealtime();
        startSchedule(300);
    }

    @Override
    public void startSchedule(final int intervalTime) {
        if (sSeService == null) {
            sSeService = Executors.newSingleThreadScheduledExecutor();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                reportDuration(true);
            }
        };
        // Each call adds one more repeating task; only cancelSchedule removes them. Delay and
        // period are in seconds, so 300 means one report every 300 s, starting 5 s after resume.
        sSeService.scheduleAtFixedRate(runnable, 5, intervalTime, TimeUnit.SECONDS);
    }
}
