/*
 * Shows the news items of one theme in a pull-to-refresh list and opens an article view over all
 * of them when an item is tapped. getInstance stores only the theme id; the display name is taken
 * from the title of the fetched feed, so the action bar title is set once with just the news label
 * and again after each feed arrives. onResume fetches only while no feed is held, and a swipe
 * forces an uncached fetch. mNewsCallback stores the feed and name, updateSubtitle refreshes the
 * title, and populateView stops the spinner and fills the adapter; feed and name are saved and
 * restored together.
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
import de.telsalix.adapter.news.NewsThemeAdapter;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSFeed;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.utils.RequestCallback;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;

public class NewsThemaFragment extends BaseFragment {

    private static final String TAG = NewsThemaFragment.class.getSimpleName();

    private static final String EXTRA_THEMA_ID = "EXTRA_THEMA_ID";
    private static final String STATE_RSS_FEED = "STATE_RSS_FEED";
    private static final String STATE_THEMA_NAME = "STATE_THEMA_NAME";

    /**
     * Empty defaults keep the title free of a suffix and the analytics label non-null until
     * arguments are read.
     */
    private String mThemaId = "";
    private String mThemaName = "";
    /**
     * Non-null exactly when a feed has been loaded or restored, which is what isDataRequested
     * reports.
     */
    private RSSFeed mRssFeed;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private NewsThemeAdapter mAdapter;

    private RequestCallback<RSSFeed> mNewsCallback = new RequestCallback<RSSFeed>() {
        @Override
        public void onResult(RSSFeed rssFeed) {
            Log.d(TAG, "Received RSS feed for url = " + rssFeed.url);
            mRssFeed = rssFeed;
            // the theme name is the feed title without its fixed prefix
            mThemaName = rssFeed.title.replace("Deutsches Ärzteblatt appFeed 2 – Thema ", "");
            // The name is only known once a feed arrives, so the title is rebuilt here; replace
            // removes every occurrence of the prefix, and a title without it is kept whole.
            updateSubtitle();
            populateView(mRssFeed);
        }
    };

    private NewsThemeAdapter.InteractionListener mInteractionListener = (item) -> {
        // The article view receives a new list holding all items now in the adapter, not a URL to
        // load as the category screen passes.
        ArticlesFragment fragment = ArticlesFragment.getInstance(ContentType.NEWS, item, new ArrayList<>(mAdapter.getItems()));
        ((MainActivity) requireActivity()).showFragment(fragment, true);
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> {
        // A swipe logs a refresh event labelled with the theme id, then fetches while accepting no
        // cached copy.
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", "Thema: " + mThemaId);
        fetchFeed(Server.CACHE_NEVER);
    };


    public static NewsThemaFragment getInstance(String themaId) {
        NewsThemaFragment fragment = new NewsThemaFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_THEMA_ID, themaId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_thema, container, false);
        Context context = requireContext();

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);

        mAdapter = new NewsThemeAdapter(context, mInteractionListener);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The theme id is read here rather than in onCreate; onStart logging and the onResume
        // fetch come after this step in the lifecycle, so they see it.
        Bundle args = getArguments();
        if (args != null) {
            mThemaId = args.getString(EXTRA_THEMA_ID);
        }

        // Before any feed supplies a name this sets just the news label.
        updateSubtitle();
    }

    private void updateSubtitle() {
        String titleString = getTitleString();
        getActionBarController().setTitle(titleString);
    }

    private String getTitleString() {
        // A theme name of "Diabetes" gives the news label followed by " – Diabetes"; an empty name
        // adds nothing.
        return getString(R.string.common_news) + (TextUtils.isEmpty(mThemaName) ? "" : " – " + mThemaName);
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
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", "Thema: " + mThemaId);
    }

    @Override
    public void onPause() {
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
        outState.putParcelable(STATE_RSS_FEED, mRssFeed);
        // The name is saved alongside the feed because it is derived from the feed title and is
        // not in the arguments.
        outState.putString(STATE_THEMA_NAME, mThemaName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        RSSFeed rssFeed = savedInstanceState.getParcelable(STATE_RSS_FEED);
        mRssFeed = rssFeed;
        if (rssFeed != null) {
            // The name is restored only together with a feed, falling back to empty, so title and
            // list come from the same fetch.
            mThemaName = savedInstanceState.getString(STATE_THEMA_NAME, "");
            populateView(rssFeed);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The same menu resource as the category screen is used, so search is handled identically.
        inflater.inflate(R.menu.news_category, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.search) {
            ((MainActivity) requireActivity()).showSearch();
            return true;
        }

        return false;
    }

    private void fetchFeed(long maxAge) {
        mNewsCallback.isEnabled = true;
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // The fetch is keyed by the theme id read from the arguments in onActivityCreated.
        getServer().fetchThema(mThemaId, null, mNewsCallback, maxAge);
    }

    private void populateView(RSSFeed rssFeed) {
        // Clears the spinner for both swipe and resume fetches, then replaces the adapter items
        // with those of the feed.
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setData(rssFeed.items);
    }
}
