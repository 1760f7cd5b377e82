package app.cache.loader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.analytics.store.StoreConfig;
import app.login.constants.ParamKeys;
import app.network.report.ReportUploader;

/**
 * Splits the rows read from the events table into chunks and uploads them one after another on
 * its own thread. Each chunk's outcome goes back to the listener.
 */
public class LoadQueue {
    private EventSink listener;
    private final List<Chunk> chunks = new ArrayList<>();
    private volatile boolean loading;

    public void setListener(EventSink listener) {
        this.listener = listener;
    }

    public int chunkCount() {
        synchronized (chunks) {
            return chunks.size();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Each row holds COLUMN_ID and COLUMN_VALUE. A chunk is closed once its body reaches
     * MAX_CHUNK_BYTES.
     */
    public void addRows(List<Map<String, Object>> rows) {
        Chunk chunk = new Chunk();
        List<Chunk> added = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            String value = (String) row.get(ParamKeys.COLUMN_VALUE);
            if (value == null) {
                value = "";
            }
            if (chunk.length() > 0 && chunk.length() + value.length() > StoreConfig.MAX_CHUNK_BYTES) {
                added.add(chunk);
                chunk = new Chunk();
            }
            chunk.add(row.get(ParamKeys.COLUMN_ID), value);
        }
        if (chunk.getIds().length() > 0) {
            added.add(chunk);
        }
        synchronized (chunks) {
            chunks.addAll(added);
            if (loading) {
                return;
            }
            loading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAll();
            }
        }, "loadqueue").start();
    }

    /**
     * While offline a chunk is not sent and counts as failed, so its rows wait for a later poll.
     */
    private void loadAll() {
        while (true) {
            Chunk chunk;
            synchronized (chunks) {
                if (chunks.isEmpty()) {
                    loading = false;
                    return;
                }
                chunk = chunks.remove(0);
            }
            boolean sent = false;
            try {
                sent = listener.isConnected() && ReportUploader.postReport(chunk.getContent());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            listener.dispatchCallback(chunk, sent);
        }
    }
}
