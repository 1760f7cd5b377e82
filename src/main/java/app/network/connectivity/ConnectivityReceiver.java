/*
 * Turns each connectivity broadcast into a call to every listener of its ConnectivityMonitor,
 * passing whether the device is connected and whether the network type is Wi-Fi.
 */
package app.network.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaltavik.analysis.utils.DeviceUtils;

import java.util.ArrayList;

class ConnectivityReceiver extends BroadcastReceiver {

    final ConnectivityMonitor monitor;

    ConnectivityReceiver(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The outer try keeps any failure, such as one from DeviceUtils, from escaping onReceive.
        try {
            // Both values are read once per broadcast, so every listener sees the same pair.
            boolean isConnected = DeviceUtils.isNetworkConnected(context);
            int type = DeviceUtils.getNetworkType(context);
            boolean isWifi = type == ConnectivityManager.TYPE_WIFI;
            if (monitor.listeners != null) {
                // Copy the listeners so callbacks run outside the lock
                ArrayList<NetworkChangeListener> listeners = new ArrayList<>();
                synchronized (monitor.listeners) {
                    listeners.addAll(monitor.listeners);
                }
                for (NetworkChangeListener listener : listeners) {
                    // Each listener runs in its own try block, so one that throws does not stop
                    // the rest from being called.
                    try {
                        listener.onNetworkChanged(isConnected, isWifi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
