package de.telsalix.ui.fragment.news;

import android.os.Bundle;

import de.telsalix.domain.BookmarkableItem;
import de.telsalix.ui.fragment.BrowserFragment;

/**
 * A BrowserFragment for a fixed page (e.g. the privacy page) that shows the given title in the
 * app bar.
 */
public class WebViewFragment extends BrowserFragment {

    public static WebViewFragment newInstance(String url, String title) {
        final BookmarkableItem item = new BookmarkableItem();
        item.url = url;
        item.itemId = url;
        item.title = title;
        item.bookmarkType = BookmarkableItem.BookmarkTypes.EXTERNAL_URL;

        // BrowserFragment's arguments carry the item; BaseFragment sets the title from ARGS_TITLE.
        final Bundle args = getInstance(item).getArguments();
        args.putString(ARGS_TITLE, title);
        final WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
