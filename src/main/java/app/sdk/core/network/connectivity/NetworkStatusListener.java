package app.sdk.core.network.connectivity;

import app.network.connectivity.LoadCallback2;

/**
 * A request that ConnectivityMonitor tells about network changes.
 */
public interface NetworkStatusListener extends LoadCallback2 {
}
