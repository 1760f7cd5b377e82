/*
 * Contract of the database order queue: it is set up with a database name and version, table
 * observers are registered on it, and Orders are submitted to it.
 */
package app.analytics.store.queue;

import android.content.Context;

import app.analytics.store.db.TableObserver;
import app.analytics.store.order.Order;

public interface OrderQueue {
    void init(Context context, String dbName, int version);

    void registerObserver(String tableName, TableObserver observer);

    void enqueue(Order order);
}
