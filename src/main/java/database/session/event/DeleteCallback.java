/*
 * Finishes one chunk on the database thread: a sent chunk's rows are deleted, an unsent chunk's
 * rows get the current fail time, and a new poll may then be scheduled.
 */
package database.session.event;

import android.database.sqlite.SQLiteDatabase;

import app.cache.loader.Chunk;
import app.analytics.store.order.Order;
import app.analytics.store.order.QueryCallback;
import app.analytics.store.queue.CursorReader;

class DeleteCallback implements QueryCallback {
    final EventDbSession session;
    final Chunk chunk;
    final boolean delete;

    DeleteCallback(EventDbSession session, Chunk chunk, boolean delete) {
        this.session = session;
        this.chunk = chunk;
        this.delete = delete;
    }
    @Override
    public void onVoidCall(Order order, SQLiteDatabase db) {
        String ids = (String) order.obj;
        if (chunk != null && ids != null) {
            if (!this.delete) {
                ids = chunk.getIds();
            }
            // Ids arrive comma-joined and may end in a comma, so "4,7," becomes "4,7" before it
            // goes into the IN list.
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
            String sql = " WHERE ID IN (" + ids + ")";
            if (!this.delete) {
                this.session.updateFailTime(db, sql);
            } else {
                this.session.deleteRows(db, sql);
            }
        }
        // && binds before ||, so this polls when rows remain and no chunk is loading, or whenever
        // the load queue holds no chunks at all.
        if (this.session.hasPending && !this.session.loadQueue.isLoading() || this.session.loadQueue.chunkCount() == 0) {
            this.session.scheduleQuery();
        }
    }


    @Override
    public void onQueryResult(Order order, CursorReader reader) {

    }


    @Override
    public void onSqlResult(Order order, boolean result) {

    }
}
