package com.ms.sdk.managerad.policy;

/**
 * How often a failed load is retried and how long each retry waits: 3 retries, after 10 s, 30 s
 * and 60 s.
 */
public class RetryPolicy {
    private static final RetryPolicy INSTANCE = new RetryPolicy();
    private static final long[] RETRY_DELAYS = {10 * 1000L, 30 * 1000L, 60 * 1000L};

    public static RetryPolicy getInstance() {
        return INSTANCE;
    }

    public int getMaxRetryCount() {
        return RETRY_DELAYS.length;
    }

    /** The wait before retry number retryCount + 1; past the table, its last entry. */
    public long getRetryDelay(int retryCount) {
        return RETRY_DELAYS[Math.min(Math.max(retryCount, 0), RETRY_DELAYS.length - 1)];
    }
}
