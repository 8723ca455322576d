/*
 * Turns a domain item into a BookmarkEntity by copying its fields one by one. The BookmarkableItem
 * overload copies the shared bookmark fields. The JobsSearchItem overload runs that copy first and
 * then adds the job fields.
 */
package de.telsalix.db.entity;

import de.telsalix.domain.BookmarkableItem;
import de.telsalix.server.response.JobsSearchItem;

public class BookmarkEntity extends JobsSearchItem {
    public static BookmarkEntity from(final BookmarkableItem item) {
        final BookmarkEntity bookmark = new BookmarkEntity();

        bookmark.title = item.title;
        bookmark.type = item.type;
        bookmark.description = item.description;
        bookmark.imagePath = item.imagePath;
        bookmark.itemId = item.itemId;
        bookmark.bookmarkType = item.bookmarkType;
        bookmark.email = item.email;
        bookmark.url = item.url;
        bookmark.homepage = item.homepage;
        bookmark.categoryId = item.categoryId;
        bookmark.category = item.category;
        bookmark.pubDate = item.pubDate;
        bookmark.shareUrl = item.shareUrl;

        return bookmark;
    }

    public static BookmarkEntity from(final JobsSearchItem item) {
        // The cast makes the compiler pick the BookmarkableItem overload. Without it, the call
        // would resolve to this same method and recurse without end.
        final BookmarkEntity bookmark = from((BookmarkableItem)item);

        bookmark.city = item.city;
        bookmark.issue = item.issue;
        bookmark.isTopJob = item.isTopJob;
        bookmark.workplace = item.workplace;
        bookmark.function = item.function;

        return bookmark;
    }
}
