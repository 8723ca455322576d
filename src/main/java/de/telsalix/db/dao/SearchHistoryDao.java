/*
 * Keeps a history of search queries and serves suggestions from it. save removes any identical
 * earlier entry and inserts the query again, so a query text saved here appears once and the most
 * recent searches carry the highest _id. getSearchSuggestions then reads matching entries in
 * descending _id order. The remaining Dao operations throw.
 */
package de.telsalix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.telsalix.db.table.SearchHistoryTable;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao implements Dao<String> {

    private static final String INSERT = String.format(
            "INSERT INTO %s (%s) values (?)",
            "search_history", "query"
    );

    private static final String DELETE = String.format(
            "DELETE FROM %s WHERE %s = ?",
            "search_history", "query"
    );

    private SQLiteDatabase mDb;
    private SQLiteStatement mInsertStatement;
    private SQLiteStatement mDeleteStatement;

    public SearchHistoryDao(SQLiteDatabase db) {
        this.mDb = db;

        mInsertStatement = db.compileStatement(INSERT);
        mDeleteStatement = mDb.compileStatement(DELETE);
    }

    @Override
    public long save(String query) {
        // delete an existing equal query first, so the re-inserted one gets the newest id
        mDeleteStatement.clearBindings();
        mDeleteStatement.bindString(1, query);
        mDeleteStatement.executeUpdateDelete();

        mInsertStatement.clearBindings();
        mInsertStatement.bindString(1, query);

        // Returns the new row id, or -1 if the insert fails.
        return mInsertStatement.executeInsert();
    }

    @Override
    public long delete(long id) {
        throw new RuntimeException("delete is not supported");
    }

    @Override
    public String get(long id) {
        throw new RuntimeException("get by id is not supported");
    }

    @Override
    public List<String> getAll() {
        throw new RuntimeException("get all is not supported");
    }

    public List<String> getSearchSuggestions(String query) {
        List<String> suggestions = new ArrayList<String>();

        // The text is wrapped in % wildcards, so it matches anywhere in a stored entry, and SQLite
        // LIKE ignores case for ASCII letters; "jav" matches "Java jobs". Results come newest
        // first and are capped at five, so with eight matching entries only the five most recently
        // saved are returned.
        Cursor cursor = mDb.query(
                "search_history", SearchHistoryTable.PROJECTION,
                "query LIKE ?",
                new String[]{"%" + query + "%"}, null, null,
                "_id DESC",
                "5"
        );

        if (cursor != null) {
            // moveToNext on a fresh cursor moves to the first row, so this loop visits every row
            // and leaves the list empty when nothing matches.
            while (cursor.moveToNext()) {
                suggestions.add(cursor.getString(cursor.getColumnIndex("query")));
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return suggestions;
    }

    @Override
    public int update(String entity) {
        throw new RuntimeException("update is not supported");
    }
}
