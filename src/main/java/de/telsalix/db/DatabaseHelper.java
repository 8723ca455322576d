/*
 * SQLiteOpenHelper for the feeds.db file at schema version 11. On first open it creates the
 * bookmarks, responses and search-history tables. When the stored version is lower, it lets each
 * table class migrate itself in that same order.
 */
package de.telsalix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.telsalix.db.table.BookmarksTable;
import de.telsalix.db.table.ResponsesTable;
import de.telsalix.db.table.SearchHistoryTable;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "feeds.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, passing the stored
     * version as oldVersion and this value as newVersion.
     */
    private static final int DATABASE_VERSION = 11;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, String.format("database %s created", DATABASE_NAME));

        BookmarksTable.createTable(db);
        db.execSQL(ResponsesTable.getCreateSql());
        db.execSQL(SearchHistoryTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only forward upgrades reach the table migrations; an equal or lower version does nothing
        // here.
        if (newVersion > oldVersion) {
            Log.d(TAG, String.format("database %s upgraded from v%s to v%s", DATABASE_NAME, oldVersion, newVersion));

            BookmarksTable.onUpgrade(db, oldVersion, newVersion);
            ResponsesTable.onUpgrade(db, oldVersion, newVersion);
            SearchHistoryTable.onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void close() {
        super.close();
    }
}
