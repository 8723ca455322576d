/*
 * Holds the schema of the responses table, which keeps one data text per url. It supplies the
 * column names, a projection, a selection by url and the create statement. The table is rebuilt
 * when upgrading from versions below 9.
 */
package de.telsalix.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class ResponsesTable {
    public static final String TABLE_NAME = "responses";
    /**
     * The ? placeholder is filled with the url as a bound argument when the query runs.
     */
    public static final String SELECTION_BY_URL = "url =? ";

    public static final String[] PROJECTION = new String[]{ ResponsesTable.Columns._ID, ResponsesTable.Columns.URL, ResponsesTable.Columns.DATA};

    public interface Columns extends BaseColumns {
        String URL = "url";
        String DATA = "data";
    }

    public static void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 9) {
            db.execSQL("DROP TABLE IF EXISTS responses;");
            db.execSQL(getCreateSql());
        }
    }

    public static String getCreateSql() {
        // UNIQUE ON CONFLICT REPLACE makes SQLite delete the existing row when a row with the same
        // url is inserted, so each url keeps only its latest data.
        return "CREATE TABLE " + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                    + Columns.URL + " TEXT, "
                    + Columns.DATA + " TEXT, "
                    + "UNIQUE(" + Columns.URL + ") ON CONFLICT REPLACE"
                    + "); "
                    + "CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + Columns.URL + "_INDEX ON " + TABLE_NAME + " (" + Columns.URL + "); ";
    }
}
