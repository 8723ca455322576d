/*
 * Shows a set of bookmarkable articles as swipeable pages in a ViewPager, opening on the page
 * whose itemId matches a given start item. The items come either from a list passed at creation or
 * from an RSS feed fetched by URL in onResume, whose result arrives in mCategoryCallback. With
 * neither, only the start item is shown. The start item, feed URL and item list are kept in
 * BaseFragment's state bundle, which is filled on pause and read back in onActivityCreated before
 * the pages are built.
 */
package de.telsalix.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import de.telsalix.R;
import de.telsalix.adapter.ArticlesAdapter;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSFeed;
import de.telsalix.server.Server;
import de.telsalix.utils.DataUtils;
import de.telsalix.utils.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArticlesFragment extends BaseFragment {

    protected static final String TAG = ArticlesFragment.class.getSimpleName();

    private static final String EXTRA_BOOKMARKABLE_ITEM = "EXTRA_BOOKMARKABLE_ITEM";
    private static final String EXTRA_FEED_URL = "EXTRA_FEED_URL";
    private static final String EXTRA_ITEMS_LIST = "EXTRA_ITEMS_LIST";
    private static final String EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE";

    protected BookmarkableItem mStartItem = null;
    protected ArrayList<? extends BookmarkableItem> mItems;
    protected ContentType mContentType;
    protected String mFeedUrl;
    protected ArticlesAdapter mAdapter;
    private View mProgressView;
    private ViewPager mPager;

    /**
     * Builds an instance that loads its pages from the feed at feedUrl; no item list is stored, so
     * onResume fetches the feed.
     */
    public static ArticlesFragment getInstance(ContentType contentType, BookmarkableItem startItem, String feedUrl) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOKMARKABLE_ITEM, startItem);
        args.putString(EXTRA_FEED_URL, feedUrl);
        args.putSerializable(EXTRA_CONTENT_TYPE, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an instance with a ready item list and no feed URL, so no fetch runs and the list is
     * paged straight away.
     */
    public static ArticlesFragment getInstance(ContentType contentType, BookmarkableItem startItem, ArrayList<? extends BookmarkableItem> items) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOKMARKABLE_ITEM, startItem);
        args.putParcelableArrayList(EXTRA_ITEMS_LIST, items);
        args.putSerializable(EXTRA_CONTENT_TYPE, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments from either factory leave one of mFeedUrl and mItems null; the state bundle
        // applied later in super.onActivityCreated may overwrite these fields.
        if (getArguments() != null) {
            mStartItem = getArguments().getParcelable(EXTRA_BOOKMARKABLE_ITEM);
            mFeedUrl = getArguments().getString(EXTRA_FEED_URL);
            mItems = getArguments().getParcelableArrayList(EXTRA_ITEMS_LIST);
            mContentType = (ContentType) getArguments().getSerializable(EXTRA_CONTENT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_articles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressView = view.findViewById(android.R.id.progress);
        mPager = view.findViewById(R.id.articles_pager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // BaseFragment has already applied any saved state by now, so a null start item means
        // neither the arguments nor the saved state supplied one; returning here leaves mAdapter
        // unset.
        if (mStartItem == null) {
            Toast.makeText(requireContext(), R.string.notification_lack_of_data, Toast.LENGTH_SHORT).show();
            getSupportActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        mAdapter = new ArticlesAdapter(getChildFragmentManager(), mContentType);
        mPager.setAdapter(mAdapter);

        // Three cases: a known list is shown at once; no feed URL means only the start item is
        // paged; a feed URL without a list leaves the pager empty until the fetch started in
        // onResume completes.
        if (mItems != null) {
            populateWithArticles(mItems);
        } else if (TextUtils.isEmpty(mFeedUrl)) {
            // A feed url is fetched in onResume()
            populateWithArticle(mStartItem);
        }

        getActionBarController().setLogoVisible(false);
    }

    @Override
    protected void saveStateToBundle(Bundle outState) {
        super.saveStateToBundle(outState);

        // mContentType is not written here because onCreate reads it again from the arguments.
        outState.putParcelable(EXTRA_BOOKMARKABLE_ITEM, mStartItem);
        outState.putString(EXTRA_FEED_URL, mFeedUrl);
        outState.putParcelableArrayList(EXTRA_ITEMS_LIST, mItems);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mStartItem = savedInstanceState.getParcelable(EXTRA_BOOKMARKABLE_ITEM);
        mFeedUrl = savedInstanceState.getString(EXTRA_FEED_URL);
        mItems = savedInstanceState.getParcelableArrayList(EXTRA_ITEMS_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once mCategoryCallback has stored the feed's items, mItems is non-null and later resumes
        // skip the fetch.
        if (mItems == null && !TextUtils.isEmpty(mFeedUrl)) {
            fetchCategoryFeed(Server.CACHE_DEFAULT);
        }
    }

    @Override
    public void onPause() {
        /* Mutes all still pending callbacks */
        mCategoryCallback.isEnabled = false;
        // super.onPause runs saveStateToBundle, so the current mItems is what gets kept.
        super.onPause();
    }

    /**
     * Shows fetched articles
     */
    private void populateWithArticles(List<? extends BookmarkableItem> items) {
        Log.d(TAG, "populateWithArticles");

        mProgressView.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);

        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();

        // Picks the page whose itemId equals the start item's. For ids [a, b, c] and start item b,
        // the pager jumps to index 1 without animation; with no match, the current page stays.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemId.equals(mStartItem.itemId)) {
                mPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    /**
     * Shows fetched article only
     */
    private void populateWithArticle(BookmarkableItem item) {
        Log.d(TAG, "populateWithArticle");

        mProgressView.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);

        mAdapter.setItems(Collections.singletonList(item));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the RSS category feed from mFeedUrl using the given cache timeout.
     */
    protected void fetchCategoryFeed(long cacheTimeout) {
        // Re-enables the callback that onPause turned off, before the request goes out.
        mCategoryCallback.isEnabled = true;
        getServer().fetchFeed(mFeedUrl, null, mCategoryCallback, cacheTimeout);
    }

    protected RequestCallback<RSSFeed> mCategoryCallback = new RequestCallback<RSSFeed>() {
        @Override
        public void onResult(RSSFeed rssFeed) {
            Log.d(TAG, "Received RSS feed for url = " + rssFeed.url);

            // For blog articles the feed passes through DataUtils.excludeBlogDescriptionItem
            // before its items are taken, so any change it makes to rssFeed.items is what gets
            // paged.
            if (mContentType == ContentType.BLOG_ARTICLE) {
                DataUtils.excludeBlogDescriptionItem(rssFeed);
            }

            // Storing the items keeps them through the next saveStateToBundle and stops onResume
            // from fetching again.
            mItems = rssFeed.items;
            populateWithArticles(mItems);
        }
    };
}
