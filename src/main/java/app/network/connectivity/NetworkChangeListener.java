package app.network.connectivity;

/**
 * Listener that ConnectivityMonitor notifies on each connectivity broadcast.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(boolean isConnected, boolean isWifi);
}
