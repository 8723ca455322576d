/*
 * Holds the schema of the bookmarks table: table and column names, the statements that build it
 * with an item_id index, and the steps that bring older database versions up to date. It also
 * builds the WHERE text that finds a row by item id.
 */
package de.telsalix.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class BookmarksTable {
    public static final String TABLE_NAME = "bookmarks";
    /**
     * Rows are ordered by the item_id text, so ids sort by string value rather than by number.
     */
    public static final String SORT_ORDER = Columns.ITEM_ID;
    /**
     * The %s is filled in by getSelectionById, which quotes the id and puts it inside the string
     * literal.
     */
    private static final String SELECTION_BY_ID = "item_id ='%s' ";

    /**
     * Lists every column, with _ID first, in the same order as the columns in getCreateSql.
     */
    public static final String[] COLUMNS_ALL = {
            Columns._ID, Columns.ITEM_ID, Columns.BOOKMARK_TYPE, Columns.TITLE, Columns.DESCRIPTION, Columns.IMAGE_PATH, Columns.EMAIL,
            Columns.URL, Columns.HOMEPAGE, Columns.CATEGORY_ID, Columns.CATEGORY, Columns.PUB_DATE, Columns.CITY, Columns.ISSUE, Columns.IS_TOP_JOB,
            Columns.WORKPLACE, Columns.FUNCTION, Columns.SHARE_URL
    };

    /**
     * BOOKMARK_TYPE is stored in a column named "type", while the item's own type field has no
     * column in this table.
     */
    public interface Columns extends BaseColumns {
        String ITEM_ID = "item_id";
        String BOOKMARK_TYPE = "type";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String IMAGE_PATH = "image_path";
        String EMAIL = "email";
        String URL = "url";
        String HOMEPAGE = "homepage";
        String CATEGORY_ID = "category_id";
        String CATEGORY = "category";
        String PUB_DATE = "pub_date";
        String CITY = "city";
        String ISSUE = "issue";
        String IS_TOP_JOB = "is_top_job";
        String WORKPLACE = "workplace";
        String FUNCTION = "function";
        String SHARE_URL = "share_url";
    }

    /**
     * Versions below 9 lose all stored bookmarks and get the table anew with every column, so the
     * version 11 step only applies to versions 9 and 10.
     */
    public static void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 9) {
            db.execSQL("DROP TABLE IF EXISTS bookmarks;");
            createTable(db);
        } else if (oldVersion < 11) {
            // Each ALTER adds one column with a default, so rows already in the table get '' or 0
            // in the new column instead of NULL.
            db.execSQL(buildAddColumnQuery(TABLE_NAME, Columns.PUB_DATE, "TEXT", "''"));
            db.execSQL(buildAddColumnQuery(TABLE_NAME, Columns.CITY, "TEXT", "''"));
            db.execSQL(buildAddColumnQuery(TABLE_NAME, Columns.ISSUE, "TEXT", "''"));
            db.execSQL(buildAddColumnQuery(TABLE_NAME, Columns.IS_TOP_JOB, "INTEGER", "0"));
            db.execSQL(buildAddColumnQuery(TABLE_NAME, Columns.WORKPLACE, "TEXT", "''"));
            db.execSQL(buildAddColumnQuery(TABLE_NAME, Columns.FUNCTION, "TEXT", "''"));
            db.execSQL(buildAddColumnQuery(TABLE_NAME, Columns.SHARE_URL, "TEXT", "''"));
        }
    }

    /**
     * Example: the id O'Neil becomes item_id ='O''Neil' . A null id is formatted by String.format
     * as the text null, which gives item_id ='null' .
     */
    public static String getSelectionById(String id) {
        // single quotes are doubled so the id stays inside the SQL string literal
        return String.format(SELECTION_BY_ID, id == null ? null : id.replace("'", "''"));
    }

    /**
     * Example: (bookmarks, city, TEXT, "''") gives ALTER TABLE bookmarks ADD COLUMN city TEXT
     * DEFAULT ''; and a null default leaves the DEFAULT clause out.
     */
    private static String buildAddColumnQuery(String tableName, String columnName, String sqlType, String defaultValue) {
        return String.
                format("ALTER TABLE %1$s ADD COLUMN %2$s %3$s%4$s;", tableName, columnName, sqlType, defaultValue == null ? "" : " DEFAULT " + defaultValue);
    }

    /**
     * Runs each statement of getCreateSql ("; " ends each) on its own, since execSQL runs only the
     * first statement of a string.
     */
    public static void createTable(final SQLiteDatabase db) {
        // The split gives exactly two statements, CREATE TABLE and CREATE INDEX, because
        // String.split drops the empty string after the final "; ".
        for (String sql : getCreateSql().split("; ")) {
            db.execSQL(sql);
        }
    }

    /**
     * The returned string holds two statements. The second one indexes item_id, the column that
     * getSelectionById filters on, under the name bookmarks_item_id_INDEX.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + " ("
                        + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                        + Columns.ITEM_ID + " TEXT, "
                        + Columns.BOOKMARK_TYPE + " TEXT, "
                        + Columns.TITLE + " TEXT, "
                        + Columns.DESCRIPTION + " TEXT, "
                        + Columns.IMAGE_PATH + " TEXT, "
                        + Columns.EMAIL + " TEXT, "
                        + Columns.URL + " TEXT, "
                        + Columns.HOMEPAGE + " TEXT, "
                        + Columns.CATEGORY_ID + " INTEGER, "
                        + Columns.CATEGORY + " TEXT, "
                        + Columns.PUB_DATE + " TEXT, "
                        + Columns.CITY + " TEXT, "
                        + Columns.ISSUE + " TEXT, "
                        + Columns.IS_TOP_JOB + " INTEGER, "
                        + Columns.WORKPLACE + " TEXT, "
                        + Columns.FUNCTION + " TEXT, "
                        + Columns.SHARE_URL + " TEXT"
                        + "); " + "CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + Columns.ITEM_ID + "_INDEX ON " + TABLE_NAME + " (" + Columns.ITEM_ID + "); ";
    }
}
