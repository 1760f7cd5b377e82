/*
 * Keeps one process-wide monitor that subscribes a broadcast receiver to connectivity changes and
 * holds the listeners it notifies. register binds a new ConnectivityReceiver to this monitor for
 * CONNECTIVITY_ACTION, and unregister detaches it so register can run again. The listener list is
 * created on the first addListener and shared with the receiver, which copies it while holding the
 * list's own lock.
 */
package app.network.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityMonitor {
    /**
     * Package-private so ConnectivityReceiver can read it; null until the first addListener, and
     * it holds each listener at most once.
     */
    List<NetworkChangeListener> listeners;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built monitor.
     */
    private static volatile ConnectivityMonitor instance;

    public static ConnectivityMonitor getInstance() {
        if (instance == null) {
            synchronized (ConnectivityMonitor.class) {
                if (instance == null) {
                    instance = new ConnectivityMonitor();
                }
            }
        }
        return instance;
    }

    private boolean registered;
    private BroadcastReceiver mReceiver;

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // The flag is cleared even when unregisterReceiver throws, so the next register call
        // builds and registers a fresh receiver.
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * A second call does nothing until unregister; registered is set only after registerReceiver
     * succeeds, so a failed attempt may be retried.
     */
    public void register(Context context) {
        if (registered) {
            return;
        }
        mReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(mReceiver, filter);
            registered = true;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    public synchronized void addListener(NetworkChangeListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        synchronized (listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(NetworkChangeListener listener) {
        // Nothing to remove before the first listener was added
        if (this.listeners == null) {
            return;
        }
        synchronized (listeners) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }

}
