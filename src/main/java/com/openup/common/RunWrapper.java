package com.openup.common;

import com.openup.common.tool.LogHelper;

/**
 * A named task for BaseHelper's work thread and pools. Either wraps a Runnable or is subclassed
 * with its own run(). BaseHelper marks it running while it executes, so callers can skip posting
 * a task that is already under way.
 */
public class RunWrapper implements Runnable {
    private final String mName;
    private final Runnable mRunnable;
    private volatile boolean mRunning;

    public RunWrapper(String name) {
        this(name, null);
    }

    public RunWrapper(String name, Runnable runnable) {
        mName = name;
        mRunnable = runnable;
    }

    @Override
    public void run() {
        showLog();
        if (mRunnable != null) {
            mRunnable.run();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * How BaseHelper runs it: marked running meanwhile. A throwable is logged, so it cannot end
     * the work thread or a pool thread.
     */
    public void runTracked() {
        mRunning = true;
        try {
            run();
        } catch (Throwable t) {
            LogHelper.e(mName + " failed: " + t);
        } finally {
            mRunning = false;
        }
    }

    public void showLog() {
        LogHelper.d("run " + mName + " on " + Thread.currentThread().getName());
    }
}
