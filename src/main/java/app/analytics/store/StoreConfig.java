/*
 * Fixed tuning values for the event store; the queue uses FLUSH_DELAY_MS as its drain delay, and
 * the helper checks DB_VERSION during an upgrade.
 */
package app.analytics.store;

public class StoreConfig {
    public static final boolean ENABLE_LOG = false;
    /**
     * The delay of SqlOrderQueue.enqueue before it drains the queued orders.
     */
    public static final int FLUSH_DELAY_MS = 50;
    public static final int RETRY_COUNT = 3;
    public static final int BATCH_SIZE = 16;
    public static final int MAX_CHUNK_BYTES = 16 * 1024;
    /**
     * Three chunks, so 3 × 16384 = 49152 bytes.
     */
    public static final int MAX_ENTRY_BYTES = 3 * MAX_CHUNK_BYTES;
    public static final int MAX_ATTEMPTS = 16;
    public static final int MAX_RECORDS = 6000;
    public static final int TRIM_THRESHOLD = 200;
    public static final int TRIM_BATCH = 100;
    public static final int MAX_TABLE_COUNT = 10;
    public static final int DB_VERSION = 4;
}
