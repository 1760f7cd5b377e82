/*
 * Opens the SQLite event store and runs the table and index SQL from ParamKeys, both when the
 * database is first created and when an older version is upgraded.
 */
package app.analytics.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.login.constants.ParamKeys;
import app.analytics.store.StoreConfig;

public class StoreHelper extends SQLiteOpenHelper {
    public StoreHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When the stored version is below DB_VERSION (4), both create statements run again; from
        // 4 upward nothing runs.
        if (oldVersion < StoreConfig.DB_VERSION) {
            createTables(db);
        }
    }
    private void createTables(SQLiteDatabase db) {
        db.execSQL(ParamKeys.CREATE_TABLE);
        db.execSQL(ParamKeys.CREATE_INDEX);
    }

    @Override
    public void close() {
        super.close();
    }
}
