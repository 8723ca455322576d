/*
 * Caches network response bodies in the responses table, keyed by url. save inserts a url and data
 * pair through a reused compiled statement. get(String) reads back the first row for a url, and
 * deleteAll empties the table.
 */
package de.telsalix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.telsalix.db.table.ResponsesTable;
import de.telsalix.domain.Response;

import java.util.List;

/**
 * Persist network response content for selected url
 */
public class ResponsesDao implements Dao<Response> {

    private static final String INSERT = String.format(
            "INSERT INTO %s (%s, %s) values (?, ?)",
            "responses", "url", "data"
    );

    private SQLiteDatabase mDb;
    private SQLiteStatement mInsertStatement;

    public ResponsesDao(SQLiteDatabase db) {
        this.mDb = db;
        mInsertStatement = db.compileStatement(INSERT);
    }

    @Override
    public long save(Response response) {
        mInsertStatement.clearBindings();
        // Both values go through bindString, so url and data must be non-null or the call throws
        // IllegalArgumentException.
        mInsertStatement.bindString(1, response.url);
        mInsertStatement.bindString(2, response.data);

        // save does not remove earlier rows for the same url. With several matches, get(String)
        // takes whichever row the cursor returns first.
        return mInsertStatement.executeInsert();
    }

    @Override
    public long delete(long id) {
        return 0;
    }

    @Override
    public Response get(long id) {
        return null;
    }

    public Response get(String url) {
        // The url is passed as a selection argument, so it is bound rather than spliced into the
        // SQL text.
        Cursor cursor = mDb.query(
                "responses", ResponsesTable.PROJECTION, "url =? ", new String[]{url}, null, null, null
        );

        Response response = null;

        if (cursor != null && cursor.moveToFirst()) {
            response = buildDataFromCursor(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return response;
    }

    private Response buildDataFromCursor(Cursor cursor) {
        Response response = new Response();

        response.url = cursor.getString(cursor.getColumnIndex("url"));
        response.data = cursor.getString(cursor.getColumnIndex("data"));

        return response;
    }

    public void deleteAll() {
        // A null where clause deletes every row.
        mDb.delete("responses", null, null);
    }

    @Override
    public List<Response> getAll() {
        return null;
    }

    @Override
    public int update(Response entity) {
        return 0;
    }
}
