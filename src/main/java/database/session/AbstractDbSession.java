/*
 * Base for a session that works off a background thread. It keeps a list of pending requests with
 * running and scheduled flags, a read/write lock that callers take and release in pairs around
 * that state, and a Handler on a thread the constructor starts.
 */
package database.session;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AbstractDbSession<T> {

    protected Handler mHandler;

    /**
     * Fair mode grants the lock to waiting threads in arrival order.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock(true);
    private Lock readLock = mLock.readLock();
    private Lock writeLock = mLock.writeLock();

    public List<T> pending;
    public boolean running;
    public boolean scheduled;

    public void lockRead() {
        readLock.lock();
    }

    public void lockWrite() {
        writeLock.lock();
    }

    public void unlockWrite() {
        writeLock.unlock();
    }

    public void unlockRead() {
        readLock.unlock();
    }

    public AbstractDbSession() {
        super();
        pending = new ArrayList<>();
        HandlerThread thread = new HandlerThread("alydbsession");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }
}
