/*
 * Shows a news article by fetching its feed by item id from the server's news endpoint through the
 * inherited callback. When started, it logs a view event that carries the article id.
 */
package de.telsalix.ui.fragment;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

/**
 * Class NewsArticleFragment
 * <p>
 * Our fragment to display news article
 */
public class NewsArticleFragment extends ArticleFragment {

    @Override
    protected void fetchFeed(long cacheTimeout) {
        getServer().fetchNews(mArticle.itemId, null, mRssFeedCallback, cacheTimeout);
    }

    @Override
    public void onStart() {
        super.onStart();

        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News",
                "News article " + mArticle.itemId);
    }

}
