package de.telsalix.utils;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import de.telsalix.R;
import de.telsalix.db.DataManager;
import de.telsalix.db.entity.BookmarkEntity;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.server.response.JobsSearchItem;

public class BookmarkUtils {

    private BookmarkUtils() {
    }

    /**
     * Shows on the menu item whether the item is bookmarked: checked state and icon. A menu
     * without the bookmark item, or a screen without an item yet, is left as it is.
     */
    public static void setupBookmarkMenuItem(DataManager dataManager, MenuItem menuItem, BookmarkableItem item) {
        if (menuItem == null || item == null) {
            return;
        }
        final boolean isBookmarked = dataManager.isBookmarkExists(item.itemId);
        menuItem.setChecked(isBookmarked);
        menuItem.setIcon(isBookmarked ? R.drawable.bookmark_ic_on : R.drawable.bookmark_ic_off);
    }

    /**
     * Removes the item's bookmark if there is one, otherwise saves it, then rebuilds the options
     * menu so setupBookmarkMenuItem shows the new state. Nothing changes while the database is
     * unavailable.
     */
    public static void processBookmarkMenuItemAction(DataManager dataManager, FragmentActivity activity, BookmarkableItem item) {
        if (item == null || !dataManager.isDatabaseAvailable()) {
            return;
        }
        if (dataManager.isBookmarkExists(item.itemId)) {
            dataManager.deleteBookmark(item.itemId);
        } else {
            // The job overload also keeps the job-specific fields (city, workplace, ...).
            dataManager.saveBookmark(item instanceof JobsSearchItem
                    ? BookmarkEntity.from((JobsSearchItem) item)
                    : BookmarkEntity.from(item));
        }
        activity.invalidateOptionsMenu();
    }
}
