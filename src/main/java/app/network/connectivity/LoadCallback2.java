package app.network.connectivity;

/**
 * Listener that ConnectivityMonitor notifies on each connectivity broadcast.
 */
public interface LoadCallback2 {
    void onNetworkChanged(boolean isConnected, boolean isWifi);
}
