/*
 * Blog-article variant of ArticleFragment: it sets the blog content and bookmark types, loads the
 * article through fetchBlogArticle, and logs a view event on start.
 */
package de.telsalix.ui.fragment;

import android.os.Bundle;

import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.ContentType;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class BlogArticleFragment extends ArticleFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate so these values replace any set there.
        mContentType = ContentType.BLOG_ARTICLE;
        mBookmarkType = BookmarkableItem.BookmarkTypes.BLOG_ARTICLE;
    }

    /**
     * Loads the blog article feed for the current article using the given cache timeout.
     */
    @Override
    protected void fetchFeed(long cacheTimeout) {
        getServer().fetchBlogArticle(mArticle.itemId, null, mRssFeedCallback, cacheTimeout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The article's itemId labels the logged event.
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Blogs", mArticle.itemId);
    }
}
