/*
 * Shows the news home feed in a swipe-to-refresh list and offers scrollToTop to callers.
 * onViewCreated gives the list a vertical LinearLayoutManager and a NewsHomeRecyclerAdapter that
 * also receives this fragment. onResume fetches NEWS_HOME with a one-hour cache limit or redraws
 * mRSSFeed. onEventMainThread stops the spinner and fills the adapter. Here populateUIWithFeedData
 * does not touch the spinner; only onEventMainThread stops it.
 */
package de.telsalix.ui.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.telsalix.R;
import de.telsalix.adapter.news.home.NewsHomeRecyclerAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.BaseFeedFragment;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

/**
 * Manages the home of News.
 */
public class NewsHomeFragment extends BaseFeedFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept as a field because scrollToTop needs the list after view creation.
     */
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NewsHomeRecyclerAdapter mAdapter;

    public static NewsHomeFragment newInstance(Context context) {
        NewsHomeFragment fragment = new NewsHomeFragment();

        Bundle args = new Bundle();
        // The ARGS_TITLE argument joins the news label and the main-news label with an en dash.
        args.putString("ARGS_TITLE", String.format("%s \u2013 %s", context.getString(R.string.common_news),
            context.getString(R.string.menu_news_main)));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_home, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives this fragment as its second argument. The host comes from
        // getSupportActivity and is cast to MainActivity.
        mAdapter = new NewsHomeRecyclerAdapter((MainActivity) getSupportActivity(), this);
        mRecyclerView.setAdapter(mAdapter);

        // The refresh layout is looked up after the adapter is set; both are ready before onResume
        // calls fetchFeed.
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first visit requests with an hour's cache limit, unforced; later resumes redraw the
        // stored feed without a new request.
        if (!isDataRequested()) {
            fetchFeed(DateUtils.HOUR_IN_MILLIS, false);
        } else {
            populateUIWithFeedData(mRSSFeed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The third argument is null here, where the other news screens pass their section name.
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.search) {
            ((MainActivity) requireActivity()).showSearch();
            return true;
        }

        // Items other than search go to the base implementation rather than returning false.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the action bar show the logo once the host activity has been created.
        getActionBarController().setLogoVisible(true);
    }

    @Override
    public void onRefresh() {
        // track that the user refreshed the view
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", null);
        // Forces an update and accepts data at most 1 ms old.
        fetchFeed(1L, true);
    }

    @Override
    protected void populateUIWithFeedData(final RSSFeed rssFeed) {
        // Only fills the adapter; onEventMainThread stops the spinner instead.
        mAdapter.setRssFeed(rssFeed);
    }

    private void fetchFeed(final long cacheMaxAge, final boolean forceUpdate) {
        // Turns the spinner on, then starts an asynchronous request whose result comes back as a
        // NEWS_HOME event.
        mSwipeRefreshLayout.setRefreshing(true);

        getServer()
            .fetchFeedAsynchronously(Server.URL_NEWS_HOME,
                RSSFeedReceivedEvent.RSSFeedType.NEWS_HOME, cacheMaxAge, forceUpdate);
    }

    @Override
    public void onEventMainThread(final RSSFeedReceivedEvent event) {
        if (event.type == RSSFeedReceivedEvent.RSSFeedType.NEWS_HOME) {
            // Feeds of other types are ignored. For this type the spinner stops, the feed is kept
            // for later resumes, and the adapter is refilled.
            mSwipeRefreshLayout.setRefreshing(false);
            mRSSFeed = event.feed;
            populateUIWithFeedData(event.feed);
        }
    }

    /**
     * Scrolls the news list back to the top.
     */
    public void scrollToTop() {
        // Animates the list back to the first item. mRecyclerView is null until onViewCreated, so
        // this only works while the view exists.
        mRecyclerView.smoothScrollToPosition(0);
    }

}
