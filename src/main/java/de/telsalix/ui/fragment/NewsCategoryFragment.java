/*
 * Shows the news items of one category in a pull-to-refresh list and opens an article view when an
 * item is tapped. getInstance stores the category id and title as arguments, onCreate reads them
 * back, and onCreateView builds the list and adapter that later feed results are written into.
 * onResume starts a fetch only while no feed is held, and a swipe forces an uncached fetch. The
 * result arrives in mNewsCallback, is kept in mRssFeed, goes into and out of the saved state, and
 * is handed to populateView, which stops the spinner and fills the adapter.
 */
package de.telsalix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.telsalix.R;
import de.telsalix.adapter.news.NewsCategoryAdapter;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSFeed;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.utils.RequestCallback;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class NewsCategoryFragment extends BaseFragment {

    private static final String TAG = NewsCategoryFragment.class.getSimpleName();

    private static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    private static final String EXTRA_CATEGORY_TITLE = "EXTRA_CATEGORY_TITLE";
    private static final String STATE_RSS_FEED = "STATE_RSS_FEED";

    /**
     * Stays -1 when the fragment has no arguments; it is used for the request, the adapter and the
     * analytics label.
     */
    private long mCategoryId = -1;
    private String mCategoryTitle;
    /**
     * Also serves as the loaded marker: isDataRequested is true exactly when this is non-null, so
     * a resume after a successful load does not refetch.
     */
    private RSSFeed mRssFeed;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private NewsCategoryAdapter mAdapter;

    /**
     * Keeping the feed here lets onResume skip refetching and lets saveStateToBundle store it.
     */
    private RequestCallback<RSSFeed> mNewsCallback = new RequestCallback<RSSFeed>() {
        @Override
        public void onResult(RSSFeed rssFeed) {
            Log.d(TAG, "Received RSS feed for url = " + rssFeed.url);
            mRssFeed = rssFeed;
            populateView(mRssFeed);
        }
    };

    /**
     * The article view gets a URL built from the tapped item's own category id, so it loads that
     * feed itself instead of receiving this list.
     */
    private NewsCategoryAdapter.InteractionListener mInteractionListener = (item) -> {
        String url = String.format(Server.URL_NEWS_CATEGORY, item.categoryId);
        ArticlesFragment fragment = ArticlesFragment.getInstance(ContentType.NEWS, item, url);
        ((MainActivity) requireActivity()).showFragment(fragment, true);
    };

    /**
     * A swipe logs a refresh event labelled with the category id, for example "Category: 7" for id
     * 7, then fetches while accepting no cached copy.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> {
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", "Category: " + mCategoryId);
        fetchFeed(Server.CACHE_NEVER);
    };


    public static NewsCategoryFragment getInstance(long categoryId, String categoryTitle) {
        NewsCategoryFragment fragment = new NewsCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CATEGORY_ID, categoryId);
        bundle.putString(EXTRA_CATEGORY_TITLE, categoryTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong yields 0, not -1, when the arguments exist but lack this key.
            mCategoryId = args.getLong(EXTRA_CATEGORY_ID);
            mCategoryTitle = args.getString(EXTRA_CATEGORY_TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_category, container, false);
        Context context = requireContext();

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);

        // The view is rebuilt on each onCreateView, so a new empty adapter is made here and filled
        // again by populateView.
        mAdapter = new NewsCategoryAdapter(context, mCategoryId, mInteractionListener);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With a category title of "Sport" the bar shows the news label followed by " – Sport"; a
        // null or empty title leaves just the news label.
        String titleString = getString(R.string.common_news);
        if (!TextUtils.isEmpty(mCategoryTitle)) {
            titleString += " – " + mCategoryTitle;
        }

        getActionBarController().setTitle(titleString);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isDataRequested()) {
            // accept cached data up to one hour old
            fetchFeed(Server.CACHE_DEFAULT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", "Category: " + mCategoryId);
    }

    @Override
    public void onPause() {
        // The flag is cleared on pause and set again by fetchFeed before every request.
        mNewsCallback.isEnabled = false;
        super.onPause();
    }

    @Override
    protected boolean isDataRequested() {
        return mRssFeed != null;
    }

    @Override
    protected void saveStateToBundle(Bundle outState) {
        super.saveStateToBundle(outState);
        // A null feed is stored as is; onRestoreInstanceState checks for it.
        outState.putParcelable(STATE_RSS_FEED, mRssFeed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // When no feed was saved the list stays empty and mRssFeed stays null, so the next
        // onResume fetches.
        RSSFeed rssFeed = savedInstanceState.getParcelable(STATE_RSS_FEED);
        mRssFeed = rssFeed;
        if (rssFeed != null) {
            populateView(rssFeed);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.news_category, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.search) {
            ((MainActivity) requireActivity()).showSearch();
            return true;
        }

        // Any menu item other than search is reported as not handled here.
        return false;
    }

    private void fetchFeed(long maxAge) {
        mNewsCallback.isEnabled = true;
        // During a swipe the layout is already refreshing, so the spinner is only switched on for
        // fetches started from code.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        getServer().fetchNewsCategory(mCategoryId, null, mNewsCallback, maxAge);
    }

    private void populateView(RSSFeed rssFeed) {
        // Stops the spinner whether the fetch came from a swipe or from onResume, then replaces
        // the list contents with the feed items.
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setData(rssFeed.items);
    }
}
