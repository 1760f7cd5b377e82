/*
 * Every task runs through RunWrapper.runTracked, whether it goes to the lazily built work thread
 * or to either pool. That keeps its running flag accurate and logs a throwable instead of letting
 * it end the thread. Removal works only on tasks still queued on the work thread.
 */
package com.openup.common.base.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.openup.common.RunWrapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One work thread (a HandlerThread: tasks run in order, can be delayed and removed again) and two
 * pools: the work pool for short jobs and the load pool for ad requests.
 */
public class BaseHelper {
    private static Handler sWorkHandler;
    private static final ExecutorService sWorkPool = Executors.newCachedThreadPool();
    private static final ExecutorService sLoadPool = Executors.newFixedThreadPool(4);

    /**
     * Built once under the class lock, so concurrent first callers share one thread and Looper.
     */
    private static synchronized Handler workHandler() {
        if (sWorkHandler == null) {
            HandlerThread thread = new HandlerThread("ms-work-thread");
            thread.start();
            sWorkHandler = new Handler(thread.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // A posted Runnable arrives as the message callback. Routing a RunWrapper to
                    // runTracked sets its running flag and logs a throwable instead of letting it
                    // reach the Looper.
                    if (msg.getCallback() instanceof RunWrapper) {
                        ((RunWrapper) msg.getCallback()).runTracked();
                    } else {
                        super.dispatchMessage(msg);
                    }
                }
            };
        }
        return sWorkHandler;
    }

    public static void runOnWorkThread(RunWrapper runnable) {
        runOnWorkThread(runnable, 0);
    }

    public static void runOnWorkThread(RunWrapper runnable, long delayMillis) {
        // A delay of 0 still queues behind tasks already due, so order is kept.
        workHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeOnWorkThread(RunWrapper runnable) {
        if (runnable != null) {
            // Drops only pending posts of this same instance; a run already under way is not
            // stopped.
            workHandler().removeCallbacks(runnable);
        }
    }

    public static void runInWorkThreadPool(final RunWrapper runnable) {
        // The cached pool adds threads as needed, so short jobs do not wait on each other.
        sWorkPool.execute(runnable::runTracked);
    }

    public static void runInLoadThreadPool(final RunWrapper runnable) {
        // At most four ad requests run at once; any more wait in the pool's queue.
        sLoadPool.execute(runnable::runTracked);
    }
}
