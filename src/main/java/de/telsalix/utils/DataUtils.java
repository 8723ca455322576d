/*
 * Searches and reorders the items of an RSS feed. An item with an empty id is treated as the blog
 * description and can be taken out of the feed's list. Items whose type is "aktuell", in any
 * letter case, are sorted ahead of the rest.
 */
package de.telsalix.utils;

import android.text.TextUtils;

import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;

import java.util.Collections;
import java.util.List;

public class DataUtils {
    public static RSSItem findRssItem(RSSFeed feed, String itemId) {
        for (RSSItem item : feed.items) {
            // itemId is on the left, so items whose id is null are skipped; a null itemId argument
            // throws.
            if (itemId.equals(item.itemId)) {
                return item;
            }
        }
        return null;
    }

    public static RSSItem findBlogDescriptionItem(RSSFeed feed) {
        for (RSSItem item : feed.items) {
            if (TextUtils.isEmpty(item.itemId)) {
                return item;
            }
        }
        return null;
    }

    public static RSSItem excludeBlogDescriptionItem(RSSFeed feed) {
        RSSItem descriptionItem = findBlogDescriptionItem(feed);
        // Removes the item from the feed's own list, changing the feed in place.
        if (descriptionItem != null) feed.items.remove(descriptionItem);
        return descriptionItem;
    }

    public static boolean isHighlightedRssItem(RSSItem newsItem) {
        return "aktuell".equalsIgnoreCase(newsItem.type);
    }

    public static List<RSSItem> sortHighlightedOnTop(List<RSSItem> items) {
        // Negating the comparison puts highlighted items first, and because the sort is stable the
        // order within each group is kept: [A, aktuell B, C] becomes [B, A, C].
        Collections.sort(items, (o1, o2) ->
                -Boolean.compare(DataUtils.isHighlightedRssItem(o1), DataUtils.isHighlightedRssItem(o2)));
        return items;
    }
}
