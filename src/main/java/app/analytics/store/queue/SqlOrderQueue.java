/*
 * Runs all database work one order at a time on a single background HandlerThread. Callers add
 * Orders to a shared list under the write lock. An enqueue that finds no run processing or
 * scheduled posts QueueWorker after FLUSH_DELAY_MS, and the worker drains the list, opening the
 * database on first use. The package-private fields are the state the worker reads and updates.
 */
package app.analytics.store.queue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.analytics.store.StoreConfig;
import app.analytics.store.db.StoreHelper;
import app.analytics.store.db.TableObserver;
import app.analytics.store.order.Order;

public class SqlOrderQueue implements OrderQueue {
    boolean processing;
    boolean scheduled;

    private Handler mHandler;
    List<Order> pendingOrders;
    SQLiteDatabase database;
    boolean dbOpened;
    StoreHelper dbHelper;
    Map<String, TableObserver> mObservers;
    private ReadWriteLock mLock;
    Lock readLock;
    /**
     * A single worker instance is reused for every post, and all of its state lives in this queue.
     */
    private Runnable flushTask = new QueueWorker(this);
    private Lock writeLock;

    @Override
    public void init(Context context, String dbName, int version) {
        // A start again after a failed one keeps the helper, lock, list and thread made first.
        if (dbHelper != null) return;
        dbHelper = new StoreHelper(context, dbName, null, version);
        // A fair lock, so waiting threads get it in the order they arrived.
        mLock = new ReentrantReadWriteLock(true);
        readLock = mLock.readLock();
        writeLock = mLock.writeLock();
        pendingOrders = new ArrayList<Order>();
        // init must run before enqueue, which needs the lock, list and handler created here.
        HandlerThread thread = new HandlerThread("channelSDK");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public void registerObserver(String tableName, TableObserver observer) {
        if (tableName == null || observer == null) return;
        // The map is created on the first registration; a later observer for the same table
        // replaces the earlier one.
        if (mObservers == null) mObservers = new ConcurrentHashMap<String, TableObserver>();
        mObservers.put(tableName, observer);
    }

    @Override
    public void enqueue(Order order) {
        writeLock.lock();
        // Order does not override equals, so only the very same instance counts as a duplicate and
        // is skipped.
        if (!pendingOrders.contains(order)) {
            pendingOrders.add(order);
        }
        boolean alreadyProcessing = processing;
        boolean alreadyScheduled = scheduled;
        // scheduled is set under the lock, so two concurrent enqueues cannot both post the task.
        if (!alreadyProcessing && !alreadyScheduled) scheduled = true;
        writeLock.unlock();
        if (!alreadyProcessing && !alreadyScheduled) {
            mHandler.postDelayed(flushTask, StoreConfig.FLUSH_DELAY_MS);
        }
    }

}
