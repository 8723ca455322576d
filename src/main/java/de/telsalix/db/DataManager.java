/*
 * Process-wide singleton that opens one writable SQLite database through DatabaseHelper. It gives
 * that same connection to the bookmark, response and search-history DAOs, then forwards bookmark
 * and search-history calls to them. init must run once before any getInstance call. The
 * constructor opens the database synchronously, so that first call does disk work.
 */
package de.telsalix.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.telsalix.db.dao.BookmarksDao;
import de.telsalix.db.dao.ResponsesDao;
import de.telsalix.db.dao.SearchHistoryDao;
import de.telsalix.db.entity.BookmarkEntity;

import java.util.List;

public class DataManager {

    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;

    private BookmarksDao mBookmarksDao;
    private ResponsesDao mResponsesDao;
    private SearchHistoryDao mSearchHistoryDao;

    private static DataManager sInstance;

    /**
     * This guard throws on a second init call, because init always constructs a new object;
     * sInstance keeps pointing to the first instance.
     */
    private DataManager(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Data manger is a singleton and is already instantiated.");
        }

        mDbHelper = new DatabaseHelper(context);
        // The database is opened before the DAOs are built because each DAO compiles its
        // statements against this connection in its constructor.
        mDb = openDatabase();

        mBookmarksDao = new BookmarksDao(mDb);
        mResponsesDao = new ResponsesDao(mDb);
        mSearchHistoryDao = new SearchHistoryDao(mDb);
    }

    public static synchronized DataManager init(Application application) {
        sInstance = new DataManager(application);
        return sInstance;
    }

    private SQLiteDatabase openDatabase() {
        return mDbHelper.getWritableDatabase();
    }

    public static DataManager getInstance() {
        if (sInstance == null)
            throw new NullPointerException("DataManager singleton isn't initialised: make sure you call init");

        return sInstance;
    }

    /**
     * Writes can go through only when the connection exists, is open and is not read-only.
     */
    public boolean isDatabaseAvailable() {
        return mDb != null && mDb.isOpen() && !mDb.isReadOnly();
    }

    // Bookmarks
    public boolean saveBookmark(BookmarkEntity bookmark) {
        long rowId = mBookmarksDao.save(bookmark);

        // executeInsert returns the new row id, or -1 on failure. SQLite row ids start at 1, so a
        // positive value means the row was written.
        return rowId > 0;
    }

    public List<BookmarkEntity> getBookmarks() {
        return mBookmarksDao.getAll();
    }

    public long deleteBookmark(String itemId) {
        return mBookmarksDao.delete(itemId);
    }

    public boolean isBookmarkExists(String itemId) {
        return mBookmarksDao.isBookmarkExists(itemId);
    }

    public ResponsesDao getResponsesDao() {
        return mResponsesDao;
    }

    // SearchHistory
    public void saveQuery(String query) {
        mSearchHistoryDao.save(query);
    }

    public List<String> getSearchSuggestions(String query) {
        return mSearchHistoryDao.getSearchSuggestions(query);
    }

}
