package app.sdk.core.network.connectivity;

import app.network.connectivity.LoadCallback2;

/**
 * A listener that ConnectivityMonitor notifies of network changes.
 */
public interface NetworkStateListener extends LoadCallback2 {
}
