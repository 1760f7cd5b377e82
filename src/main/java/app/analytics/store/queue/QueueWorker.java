/*
 * Drains SqlOrderQueue's pending list on the handler thread. On each pass, under the queue's read
 * lock, it takes either a run of consecutive insert orders from the head or one other order, and
 * then runs that work outside the lock. Inserts run in one transaction followed by observer
 * refreshes, queries pass a cursor to their callback, void calls pass the database, and SQL orders
 * report whether they succeeded. The loop stops when it finds the list empty and clears
 * processing, so the next enqueue posts a new run.
 */
package app.analytics.store.queue;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import app.analytics.store.db.TableObserver;
import app.analytics.store.order.Order;
import app.analytics.store.order.OrderType;

class QueueWorker implements Runnable {
    final SqlOrderQueue queue;

    QueueWorker(SqlOrderQueue owner) {
        this.queue = owner;
    }

    @Override
    public void run() {
        // Cleared at the start, so an enqueue can post the task again once this run is no longer
        // processing.
        queue.scheduled = false;
        if (!queue.dbOpened) {
            try {
                // The database opens lazily on the first run; if opening fails, nothing is drained
                // and the orders stay queued until a later enqueue posts another run.
                queue.database = queue.dbHelper.getWritableDatabase();
                queue.dbOpened = (queue.database != null && queue.database.isOpen());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!queue.dbOpened) return;

        ArrayList<Order> insertOrders = new ArrayList<Order>();
        queue.processing = true;
        while (true) {
            Order currentOrder = null;
            boolean existOrder = false;
            insertOrders.clear();
            queue.readLock.lock();
            int count = queue.pendingOrders.size();
            if (count > 0) {
                currentOrder = queue.pendingOrders.get(0);
                existOrder = true;
                // Collects consecutive inserts from the head, so [insert, insert, query] yields
                // two inserts and leaves the query at the head for the next pass.
                while (currentOrder.type == OrderType.ALYDBOrderTypeInsertData) {
                    insertOrders.add(currentOrder);
                    queue.pendingOrders.remove(currentOrder);
                    if (queue.pendingOrders.size() > 0) {
                        currentOrder = queue.pendingOrders.get(0);
                    } else {
                        break;
                    }
                }
                // Only a non-insert head is removed here, and it runs on its own during this pass.
                if (insertOrders.size() == 0) {
                    queue.pendingOrders.remove(currentOrder);
                }
            } else {
                // Cleared under the lock, so an enqueue that finds the run still going has added
                // its order before this check.
                queue.processing = false;
            }
            queue.readLock.unlock();
            if (!existOrder) break;
            try {
                if (insertOrders.size() > 0) {
                    ArrayList<String> changedTables = null;
                    // The list of changed tables is built only when observers exist, and each
                    // table appears in it once.
                    if (queue.mObservers != null) changedTables = new ArrayList<String>();
                    queue.database.beginTransaction();
                    boolean success = false;
                    try {
                        for (Order o : insertOrders) {
                            if (!TextUtils.isEmpty(o.sql)) {
                                queue.database.execSQL(o.sql);
                            }
                            if (queue.mObservers != null && !TextUtils.isEmpty(o.tableName)) {
                                if (changedTables != null && !changedTables.contains(o.tableName))
                                    changedTables.add(o.tableName);
                            }
                        }
                        queue.database.setTransactionSuccessful();
                        queue.database.endTransaction();
                        success = true;
                        // Observers are refreshed only after the transaction has committed, once
                        // per changed table.
                        if (queue.mObservers != null && changedTables.size() > 0) {
                            for (String table : changedTables) {
                                TableObserver obs = queue.mObservers.get(table);
                                if (obs != null) obs.refreshSession(table);
                            }
                        }
                    } catch (Throwable e) {
                        // If a statement throws before the commit, endTransaction without
                        // setTransactionSuccessful discards the whole batch; those orders are
                        // already off the list and are not retried.
                        if (!success) {
                            try {
                                queue.database.endTransaction();
                            } catch (Throwable ignore) {
                            }
                        }
                        e.printStackTrace();
                    } finally {
                        insertOrders.clear();
                    }
                } else if (currentOrder != null) {
                    // A query needs SQL; an order with empty SQL or a type none of these branches
                    // accept is removed without running.
                    if (!TextUtils.isEmpty(currentOrder.sql) && currentOrder.type == OrderType.ALYDBOrderTypeQueryData) {
                        Cursor cursor = null;
                        try {
                            cursor = queue.database.rawQuery(currentOrder.sql, null);
                            CursorReader wrap = new CursorReader();
                            wrap.setCursor(cursor);
                            if (currentOrder.callback != null) {
                                // The callback takes the cursor and must close it, for example
                                // through close.
                                currentOrder.callback.onQueryResult(currentOrder, wrap);
                            } else {
                                // With no callback, nothing would read the cursor, so it is closed
                                // here.
                                if (cursor != null) cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (cursor != null) cursor.close();
                        }
                    } else if (currentOrder.type == OrderType.ALYDBOrderTypeExeVoidCall) {
                        if (currentOrder.callback != null) {
                            currentOrder.callback.onVoidCall(currentOrder, queue.database);
                        }
                    } else if (!TextUtils.isEmpty(currentOrder.sql) && (currentOrder.type == OrderType.ALYDBOrderTypeExeSql || currentOrder.type == OrderType.ALYDBOrderTypeResetSendState || currentOrder.type == OrderType.ALYDBOrderTypeDeleteData)) {
                        // ok stays false when execSQL throws, and the callback learns of the
                        // failure through onSqlResult.
                        boolean ok = false;
                        try {
                            queue.database.execSQL(currentOrder.sql);
                            ok = true;
                        } catch (Exception e) {
                        }
                        if (currentOrder.callback != null) {
                            currentOrder.callback.onSqlResult(currentOrder, ok);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        queue.processing = false;
    }
}
