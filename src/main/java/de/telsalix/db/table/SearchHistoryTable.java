/*
 * Holds the schema of the search_history table, which has one query text per row. It provides
 * names, a projection, the create statement and an upgrade step that drops and rebuilds the table.
 */
package de.telsalix.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class SearchHistoryTable {
    public static final String TABLE_NAME = "search_history";

    public static final String[] PROJECTION = new String[] { SearchHistoryTable.Columns._ID, SearchHistoryTable.Columns.QUERY};

    public interface Columns extends BaseColumns {
        String QUERY = "query";
    }

    public static void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cut-off here is 10, not 9 as for the other tables, so a database at version 9 also
        // loses its stored search history.
        if (oldVersion < 10) {
            db.execSQL("DROP TABLE IF EXISTS search_history;");
            db.execSQL(getCreateSql());
        }
    }

    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + " ("
                   + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                   + Columns.QUERY + " TEXT"
                   + "); ";
    }
}
