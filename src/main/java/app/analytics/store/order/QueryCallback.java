package app.analytics.store.order;

import android.database.sqlite.SQLiteDatabase;

import app.analytics.store.queue.CursorReader;

/**
 * Result of an Order, called by the queue worker on its thread.
 */
public interface QueryCallback {
    /**
     * A query's result; the callback owns the cursor and must close it.
     */
    void onQueryResult(Order order, CursorReader reader);

    /**
     * A void-call order runs here with the open database.
     */
    void onVoidCall(Order order, SQLiteDatabase db);

    void onSqlResult(Order order, boolean ok);
}
