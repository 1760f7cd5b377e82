package app.analytics.core.cache;

import app.analytics.store.order.QueryCallback;

/**
 * What the events poller needs from the controller: the user id, the network state and a way to
 * run work on the database thread.
 */
public interface NetworkSession {
    boolean hasUserId();

    boolean isNetworkAvailable();

    void runOnDbThread(QueryCallback callback, Object argument);
}
