package app.analytics.core.cache;

/**
 * The events table poller as the controller sees it.
 */
public interface EventQueue {
    void scheduleQuery();

    void retryAfterUserId();

    void setNetworkSession(NetworkSession session);
}
