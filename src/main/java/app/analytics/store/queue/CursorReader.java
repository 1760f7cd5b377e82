/*
 * Wraps a Cursor that may be null, so that reads by column name or index return a default when the
 * cursor is unset, the column is absent or the index is out of range. QueueWorker gives one to a
 * query callback, which walks the rows with moveToFirst, hasNext and moveToNext and must finish
 * with close.
 */
package app.analytics.store.queue;

import android.database.Cursor;

public class CursorReader {
    private Cursor mCursor;

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
    }

    public String getStringByName(String colName) {
        String value = null;
        if (mCursor != null && colName != null) {
            // getColumnIndex returns -1 for an unknown column, which leaves the default in place,
            // so a missing column reads as null here.
            int idx = mCursor.getColumnIndex(colName);
            if (idx >= 0) value = mCursor.getString(idx);
        }
        return value;
    }

    public long getLongByName(String colName, long def) {
        long v = def;
        if (mCursor != null && colName != null) {
            int idx = mCursor.getColumnIndex(colName);
            if (idx >= 0) v = mCursor.getLong(idx);
        }
        return v;
    }

    /**
     * The default is -1, so a stored -1 and a missing column return the same value.
     */
    public int getIntByName(String colName) {
        return getIntByNameOr(colName, -1);
    }

    public int getIntByNameOr(String colName, int def) {
        int value = def;
        if (mCursor != null && colName != null) {
            int idx = mCursor.getColumnIndex(colName);
            if (idx >= 0) value = mCursor.getInt(idx);
        }
        return value;
    }

    public int getColumnCount() {
        if (mCursor != null) return mCursor.getColumnCount();
        return 0;
    }

    public int getRowCount() {
        if (mCursor != null) {
            // A closed cursor reports zero rows instead of being queried.
            if (mCursor.isClosed()) return 0;
            else return mCursor.getCount();
        }
        return 0;
    }

    public String getStringAt(int columnIndex) {
        String value = null;
        if (mCursor != null && columnIndex >= 0 && columnIndex < mCursor.getColumnCount()) {
            value = mCursor.getString(columnIndex);
        }
        return value;
    }

    public int getIntAt(int columnIndex) {
        return getIntAtOr(columnIndex, -1);
    }

    public int getIntAtOr(int columnIndex, int def) {
        int value = def;
        if (mCursor != null && columnIndex >= 0 && columnIndex < mCursor.getColumnCount()) {
            value = mCursor.getInt(columnIndex);
        }
        return value;
    }

    public boolean hasNext() {
        try {
            // True with no cursor or a closed one as well; only an open cursor positioned past its
            // last row gives false.
            return (mCursor == null || mCursor.isClosed() || !mCursor.isAfterLast());
        } catch (Throwable t) {
            // On failure the cursor is closed before the error is rethrown unchecked, so the
            // caller does not have to close it.
            close();
            throw new RuntimeException(t);
        }
    }

    public void moveToFirst() {
        if (mCursor != null) mCursor.moveToFirst();
    }

    public void moveToNext() {
        if (mCursor != null) mCursor.moveToNext();
    }

    public void close() {
        if (mCursor != null) {
            try {
                if (!mCursor.isClosed()) mCursor.close();
            } catch (Exception ignore) {
            } finally {
                // Clearing the field turns later close calls into no-ops and sends every read to
                // its default.
                mCursor = null;
            }
        }
    }
}
