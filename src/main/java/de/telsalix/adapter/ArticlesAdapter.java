/*
 * Supplies the pages of a swipeable article pager: each page is a fragment built from one item of
 * the current list. The content type, fixed at construction, picks the fragment class used for
 * every page.
 */
package de.telsalix.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.ContentType;
import de.telsalix.ui.fragment.ArticleFragment;
import de.telsalix.ui.fragment.BlogArticleFragment;
import de.telsalix.ui.fragment.NewsArticleFragment;

import java.util.Collections;
import java.util.List;

public class ArticlesAdapter extends FragmentStatePagerAdapter {

    private List<? extends BookmarkableItem> mItems;
    private ContentType mContentType;

    public ArticlesAdapter(FragmentManager fm, ContentType contentType) {
        // Only the visible page's fragment is resumed, while neighbouring pages the pager keeps
        // alive stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Starting empty makes getCount return 0 until setItems is called.
        mItems = Collections.emptyList();
        mContentType = contentType;
    }

    public void setItems(List<? extends BookmarkableItem> items) {
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        switch (mContentType) {
            case BLOG_ARTICLE: return ArticleFragment.getInstance(BlogArticleFragment.class, mItems.get(position));
            // Every content type other than BLOG_ARTICLE falls back to the news fragment.
            default: return ArticleFragment.getInstance(NewsArticleFragment.class, mItems.get(position));
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
