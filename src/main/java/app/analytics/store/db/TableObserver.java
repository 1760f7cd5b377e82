package app.analytics.store.db;

/**
 * Told once per committed insert batch that touched its table.
 */
public interface TableObserver {
    void refreshSession(String tableName);
}
