package database.session.event;

import android.database.sqlite.SQLiteDatabase;

import app.analytics.store.order.Order;
import app.analytics.store.order.QueryCallback;
import app.analytics.store.queue.CursorReader;

/**
 * One poll of the events table, run by the order queue on the database thread.
 */
class PollCallback implements QueryCallback {
    final QueueRunner runner;

    PollCallback(QueueRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onVoidCall(Order order, SQLiteDatabase db) {
        runner.session.flushEvents(db);
    }

    @Override
    public void onQueryResult(Order order, CursorReader reader) {

    }

    @Override
    public void onSqlResult(Order order, boolean ok) {

    }
}
