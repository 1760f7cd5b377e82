/*
 * Moves stored events from an SQLite table into a load queue and cleans up after each send.
 * scheduleQuery records a request and posts the QueueRunner to the session thread, at most once
 * while a run is scheduled or running. flushEvents prunes rows, claims up to 200 ready rows by
 * setting sendState to 2 and passes them to loadQueue. When a chunk finishes, dispatchCallback
 * runs a DeleteCallback on the network session's database thread, which deletes or retimes the
 * rows and may schedule again. isConnected and flushEvents use the network session without a null
 * check, so setNetworkSession must come first.
 */
package database.session.event;

import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.analytics.core.cache.EventQueue;
import app.analytics.core.cache.NetworkSession;
import app.analytics.store.StoreConfig;
import database.session.AbstractDbSession;
import app.cache.loader.Chunk;
import app.cache.loader.EventSink;
import app.cache.loader.LoadQueue;
import app.login.constants.ParamKeys;
import app.analytics.store.queue.CursorReader;

public class EventDbSession extends AbstractDbSession<QueuedEvent> implements EventQueue, EventSink {
    /**
     * One runner is reused for every post; the scheduled and running flags keep it from being
     * queued twice.
     */
    private Runnable queueRunner;
    LoadQueue loadQueue;
    /**
     * Counts flushEvents passes that had a database; it drives the every-fifth and every-tenth
     * cleanups.
     */
    private int gcCounter;
    NetworkSession network;
    boolean hasUserId;
    /**
     * Set by QueueRunner when no user id is available; retryAfterUserId clears it.
     */
    boolean userIdWarned;

    long lastQueryTime;
    /**
     * Set by flushEvents when ready rows remain after a batch; DeleteCallback reads it to decide
     * whether to poll again.
     */
    boolean hasPending;

    public EventDbSession() {
        super();
        queueRunner = new QueueRunner(this);
        loadQueue = new LoadQueue();
        loadQueue.setListener(this);
    }

    @Override
    public void scheduleQuery() {
        // While the load queue holds more than 16 chunks, new requests are dropped.
        if (loadQueue != null && loadQueue.chunkCount() > 16) {
            return;
        }
        lockWrite();
        pending.add(QueuedEvent.create());
        // Flags are read and set under one lock so only one caller posts the runner; the post
        // itself happens after unlocking.
        boolean running = this.running;
        boolean scheduled = this.scheduled;
        if (!running && !scheduled) this.scheduled = true;
        unlockWrite();
        if (!running && !scheduled) {
            // Requests added during the 10 ms delay land in the same pending list and are drained
            // by this one run.
            mHandler.postDelayed(queueRunner, 10L);
        }
    }

    @Override
    public void retryAfterUserId() {
        // Only reschedules if QueueRunner earlier gave up for lack of a user id.
        if (userIdWarned) {
            userIdWarned = false;
            scheduleQuery();
        }
    }

    final void updateFailTime(SQLiteDatabase db, String sql) {
        if (sql == null || sql.length() < 3) {
            return;
        }
        long now = System.currentTimeMillis();
        db.execSQL("UPDATE  " + ParamKeys.TABLE_NAME + ParamKeys.SET_FAIL_TIME + now + sql);
    }

    final void deleteRows(SQLiteDatabase db, String where) {
        db.execSQL(ParamKeys.DELETE_FROM + ParamKeys.TABLE_NAME + where);
    }

    void flushEvents(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        int count;
        // Read before the increment, so counter 0, 10, 20 trims the table and 0, 5, 10 drops rows
        // past the attempt limit; the first pass does both.
        boolean toGC = gcCounter % 10 == 0;
        if (gcCounter % 5 == 0) {
            db.execSQL(ParamKeys.DELETE_FROM + ParamKeys.TABLE_NAME + " WHERE extra_int > " + StoreConfig.MAX_ATTEMPTS);
        }

        long now = System.currentTimeMillis();
        // Besides the prefix, a row must satisfy now - failtime > 20000 ms; now 100000 and
        // failtime 85000 gives 15000, so that row is skipped.
        String whereStatement = ParamKeys.WHERE_FAIL_PREFIX + now + "-failtime>20*1000)";
        String sql = ParamKeys.SELECT_COUNT + ParamKeys.TABLE_NAME + whereStatement;
        CursorReader reader = new CursorReader();
        reader.setCursor(db.rawQuery(sql, null));
        // An empty cursor leaves count at 0.
        if (reader.hasNext()) {
            reader.moveToFirst();
            count = reader.getIntAtOr(0, 0);
        } else {
            count = 0;
        }
        reader.close();
        gcCounter++;

        // Every tenth pass, trims the table to 6000 rows, lowest level and oldest first.
        if (toGC && count > StoreConfig.MAX_RECORDS) {
            // need is the excess: 6250 ready rows against a limit of 6000 deletes 250.
            int need = count - StoreConfig.MAX_RECORDS;
            String select = whereStatement + " ORDER  BY level ASC, date ASC LIMIT " + need + " OFFSET 0 ";
            sql = "SELECT id FROM " + ParamKeys.TABLE_NAME + select;
            // Deleting through an id subquery lets ORDER BY and LIMIT choose which rows go.
            sql = ParamKeys.DELETE_FROM + ParamKeys.TABLE_NAME + " WHERE ID in (" + sql + ")";
            db.execSQL(sql);

            // This recount has no WHERE clause, so count now covers every row, not only the ready
            // ones.
            sql = ParamKeys.SELECT_COUNT + ParamKeys.TABLE_NAME;
            reader = new CursorReader();
            reader.setCursor(db.rawQuery(sql, null));
            if (reader.hasNext()) {
                reader.moveToFirst();
                count = reader.getIntAtOr(0, 0);
                reader.close();
            }
        }
        // Marks up to 200 rows as being sent and hands them to the load queue.
        if (count > 0) {
            String select = whereStatement + ParamKeys.ORDER_BY_LIMIT + 200 + "  OFFSET 0 ";
            sql = "SELECT ID,key,value FROM " + ParamKeys.TABLE_NAME + select;
            reader = new CursorReader();
            reader.setCursor(db.rawQuery(sql, null));
            if (reader.hasNext()) {
                reader.moveToFirst();
                ArrayList<Map<String, Object>> list = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                sb.append(" ( ");
                // Each row's id, key and value go into a map, and its id plus a comma into the id
                // list.
                while (reader.hasNext()) {
                    Map<String, Object> map=new HashMap<>();
                    map.put(ParamKeys.COLUMN_ID, reader.getIntByName(ParamKeys.COLUMN_ID));
                    map.put(ParamKeys.COLUMN_KEY, reader.getStringByName(ParamKeys.COLUMN_KEY));
                    map.put(ParamKeys.COLUMN_VALUE, reader.getStringByName(ParamKeys.COLUMN_VALUE));
                    list.add(map);
                    sb.append(reader.getIntByName(ParamKeys.COLUMN_ID));
                    sb.append(",");
                    reader.moveToNext();
                }
                reader.close();
                if (list.size() > 0) {
                    // Drops the trailing comma, so " ( 3,5," becomes " ( 3,5 ) ".
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(" ) ");
                    db.execSQL("UPDATE " + ParamKeys.TABLE_NAME + " set sendState='2' WHERE ID IN " + sb.toString());
                    // 450 ready rows less a batch of 200 leaves 250, so hasPending is set below.
                    count -= list.size();
                    loadQueue.addRows(list);
                } else if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("doQueryEventInDBGcd, 当前表中没有符合条件的数据: ");
                }
                if (count > 0) {
                    hasPending = true;
                    // If a chunk is loading or the network is down, no poll is posted here;
                    // DeleteCallback polls later because hasPending stays true.
                    if (!loadQueue.isLoading()) {
                        if (network.isNetworkAvailable()) {
                            mHandler.postDelayed(new NextPollTask(this), 10L);
                        } else if (ALYSDKConstant.DEBUG) {
                            SdkLogger.log("网络未连接，放弃本次数据库轮循");
                        }
                    }
                } else {
                    hasPending = false;
                }
            }
        }
    }

    @Override
    public boolean isConnected() {
        return network.isNetworkAvailable();
    }

    @Override
    public void dispatchCallback(Chunk chunk, boolean sent) {
        if (network != null) {
            network.runOnDbThread(new DeleteCallback(this, chunk, sent), chunk.getIds());
        }
    }

    @Override
    public void setNetworkSession(NetworkSession session) {
        this.network = session;
    }

}
