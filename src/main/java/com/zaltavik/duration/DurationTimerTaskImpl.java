/*
 * Does the same session timing with one long-lived java.util.Timer, held by a lazily built
 * singleton. startSchedule swaps in a fresh TimerTask that calls reportDuration(true) each period.
 * onPause may send reportDuration(false) and cancels the task, while the Timer itself stays alive.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.utils.SdkLogger;

import java.util.Timer;
import java.util.TimerTask;

public class DurationTimerTaskImpl extends AbsDuration {

    TimerTask curTimeTask;
    private Timer timer = new Timer();


    /**
     * The JVM builds the instance, thread-safely, when the first getInstance call loads this
     * holder class.
     */
    private static class Holder {
        private static final DurationTimerTaskImpl sInstance = new DurationTimerTaskImpl();
    }

    private DurationTimerTaskImpl() {
    }

    public static DurationTimerTaskImpl getInstance() {
        return Holder.sInstance;
    }

    @Override
    public void cancelSchedule() {
        try {
            // Throws NullPointerException when no task is scheduled. The catch logs it, then still
            // clears the field and purges.
            curTimeTask.cancel();
        } catch (Throwable e) {
            try {
                e.printStackTrace();
                SdkLogger.log("inner error :cancelSchedule has error: " + e.getMessage());
            } catch (Throwable ee) {
                if (curTimeTask != null) {
                    curTimeTask = null;
                    timer.purge();
                }
                throw ee;
            }
            if (curTimeTask != null) {
                curTimeTask = null;
                timer.purge();
            }
            return;
        }

        if (curTimeTask == null) {
            return;
        }

        curTimeTask = null;
        // purge drops cancelled tasks from the Timer's queue. The Timer is never cancelled, so it
        // can take the next task.
        timer.purge();
    }

    @Override
    public void onPause() {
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
    public void startSchedule(int intervalTime) {
        if (null != curTimeTask) {
            curTimeTask.cancel();
            curTimeTask = null;
        }
        timer.purge();
        // A cancelled TimerTask cannot be scheduled again, so each start needs a new one.
        curTimeTask = new MyTimerTask();
        // Timer works in milliseconds: the first tick comes after 5 ms, then one every
        // intervalTime * 1000 ms, so 300 gives 300000 ms.
        timer.scheduleAtFixedRate(curTimeTask, 5, intervalTime * 1000);
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            reportDuration(true);
        }
    }
}
