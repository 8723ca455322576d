/*
 * Stores bookmarked items as rows of the bookmarks table and reads them back as BookmarkEntity
 * objects. Inserts go through one statement compiled in the constructor and reused for every save.
 * Reads use query cursors that are mapped field by field in buildDataFromCursor and closed before
 * returning. The by-id lookup, the existence check and the delete all use the selection string
 * from BookmarksTable, so they match rows the same way.
 */
package de.telsalix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.telsalix.db.entity.BookmarkEntity;
import de.telsalix.db.table.BookmarksTable;
import de.telsalix.domain.BookmarkableItem;

import java.util.ArrayList;
import java.util.List;

public class BookmarksDao implements Dao<BookmarkEntity> {

    /**
     * There are seventeen columns and seventeen placeholders, and the placeholder positions are
     * the 1-based indexes that save binds. Adding a column means changing the column list, the
     * question marks and the bind order together.
     */
    private static final String INSERT = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            "bookmarks",
            "item_id",
            "type",
            "title",
            "description",
            "image_path",
            "email",
            "url",
            "homepage",
            "category_id",
            "category",
            "pub_date",
            "city",
            "issue",
            "is_top_job",
            "workplace",
            "function",
            "share_url"
    );

    private SQLiteDatabase mDb;
    private SQLiteStatement mInsertStatement;

    public BookmarksDao(SQLiteDatabase db) {
        this.mDb = db;
        mInsertStatement = db.compileStatement(INSERT);
    }

    @Override
    public long save(BookmarkEntity bookmark) {
        // Clearing first ensures no value from the previous save stays bound to the reused
        // statement.
        mInsertStatement.clearBindings();
        // bindString rejects null with IllegalArgumentException. The fields bound without
        // denullify (item id, title, description, image path, email, url, homepage) must therefore
        // be non-null, and bookmarkType must be non-null for name().
        mInsertStatement.bindString(1, bookmark.itemId);
        mInsertStatement.bindString(2, bookmark.bookmarkType.name());
        mInsertStatement.bindString(3, bookmark.title);
        mInsertStatement.bindString(4, bookmark.description);
        mInsertStatement.bindString(5, bookmark.imagePath);
        mInsertStatement.bindString(6, bookmark.email);
        mInsertStatement.bindString(7, bookmark.url);
        mInsertStatement.bindString(8, bookmark.homepage);
        mInsertStatement.bindLong(9, bookmark.categoryId);
        // Optional fields are stored as empty strings instead of null, so reading them back yields
        // "" rather than null.
        mInsertStatement.bindString(10, denullify(bookmark.category));
        mInsertStatement.bindString(11, denullify(bookmark.pubDate));
        mInsertStatement.bindString(12, denullify(bookmark.city));
        mInsertStatement.bindString(13, denullify(bookmark.issue));
        // Booleans are kept as 1 or 0, and buildDataFromCursor turns any value above 0 back into
        // true.
        mInsertStatement.bindLong(14, bookmark.isTopJob ? 1 : 0);
        mInsertStatement.bindString(15, denullify(bookmark.workplace));
        mInsertStatement.bindString(16, denullify(bookmark.function));
        mInsertStatement.bindString(17, denullify(bookmark.shareUrl));

        // Returns the new row id, or -1 if the insert fails.
        return mInsertStatement.executeInsert();
    }

    @Override
    public long delete(long id) {
        return 0;
    }

    /**
     * Returns the first matching row, or null when none matches; the cursor is closed in both
     * cases.
     */
    public BookmarkEntity get(String id) {
        Cursor cursor = mDb.query(
                "bookmarks",
                BookmarksTable.COLUMNS_ALL,
                BookmarksTable.getSelectionById(id),
                null, null, null, null
        );

        BookmarkEntity entity = null;

        if (cursor != null && cursor.moveToFirst()) {
            entity = buildDataFromCursor(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return entity;
    }

    @Override
    public BookmarkEntity get(long id) {
        return null;
    }

    public List<BookmarkEntity> getAll() {
        List<BookmarkEntity> bookmarks = new ArrayList<BookmarkEntity>();
        Cursor cursor = mDb.query("bookmarks", BookmarksTable.COLUMNS_ALL, null, null, null, null, null);

        BookmarkEntity bookmark;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                bookmark = buildDataFromCursor(cursor);
                if (bookmark != null) {
                    bookmarks.add(bookmark);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return bookmarks;
    }

    /**
     * Columns are looked up by name, so the result does not depend on the order of
     * BookmarksTable.COLUMNS_ALL, as long as it contains every column read here.
     */
    private BookmarkEntity buildDataFromCursor(Cursor cursor) {
        BookmarkEntity entity = new BookmarkEntity();

        entity.itemId = cursor.getString(cursor.getColumnIndex("item_id"));
        // The type column holds the enum name written by save. valueOf throws
        // IllegalArgumentException for any other text and NullPointerException if the column is
        // null.
        entity.bookmarkType = BookmarkableItem.BookmarkTypes.valueOf(cursor.getString(cursor.getColumnIndex("type")));
        entity.title = cursor.getString(cursor.getColumnIndex("title"));
        entity.description = cursor.getString(cursor.getColumnIndex("description"));
        entity.imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
        entity.email = cursor.getString(cursor.getColumnIndex("email"));
        entity.url = cursor.getString(cursor.getColumnIndex("url"));
        entity.homepage = cursor.getString(cursor.getColumnIndex("homepage"));
        entity.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
        entity.category = cursor.getString(cursor.getColumnIndex("category"));
        entity.pubDate = cursor.getString(cursor.getColumnIndex("pub_date"));
        entity.city = cursor.getString(cursor.getColumnIndex("city"));
        entity.issue = cursor.getString(cursor.getColumnIndex("issue"));
        entity.isTopJob = cursor.getInt(cursor.getColumnIndex("is_top_job")) > 0;
        entity.workplace = cursor.getString(cursor.getColumnIndex("workplace"));
        entity.function = cursor.getString(cursor.getColumnIndex("function"));
        entity.shareUrl = cursor.getString(cursor.getColumnIndex("share_url"));

        return entity;
    }

    @Override
    public int update(BookmarkEntity entity) {
        return 0;
    }

    public boolean isBookmarkExists(String id) {
        // Fetches and maps the whole row just to test whether it is present.
        return get(id) != null;
    }

    public int delete(String id) {
        // Returns the number of rows removed, or 0 when no bookmark matched.
        return mDb.delete("bookmarks", BookmarksTable.getSelectionById(id), null);
    }

    private static String denullify(String string) {
        return string == null ? "" : string;
    }
}
