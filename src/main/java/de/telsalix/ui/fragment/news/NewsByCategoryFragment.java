/*
 * Shows the news feed grouped by category in a swipe-to-refresh list. It requests the same URL as
 * the news home screen but tags the request NEWS_BY_CATEGORY, so onEventMainThread accepts only
 * responses with that tag and ignores NEWS_HOME ones. The shared NewsHomeRecyclerAdapter is built
 * with ContentType.CATEGORIES. onResume fetches on the first visit or redraws mRSSFeed.
 * populateUIWithFeedData stops the spinner and hands the feed to the adapter through
 * populateNewsList.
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
 * Fragment to show the news sorted by category.
 */
public class NewsByCategoryFragment extends BaseFeedFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NewsHomeRecyclerAdapter mAdapter;

    public static NewsByCategoryFragment newInstance(Context context) {
        NewsByCategoryFragment fragment = new NewsByCategoryFragment();

        Bundle args = new Bundle();
        // String.format joins the news and categories labels with an en dash into the ARGS_TITLE
        // argument.
        args.putString("ARGS_TITLE", String.format("%s \u2013 %s", context.getString(R.string.common_news),
            context.getString(R.string.menu_news_categories)));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the framework call onCreateOptionsMenu so the search item is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_categories, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);
        RecyclerView recycler = view.findViewById(R.id.recycler);

        // The adapter is given ContentType.CATEGORIES, while the home screen builds the same
        // adapter with a different constructor. The cast requires a MainActivity host.
        mAdapter = new NewsHomeRecyclerAdapter((MainActivity) getActivity(), NewsHomeRecyclerAdapter.ContentType.CATEGORIES);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view already exists by now, so fetchFeed can show the spinner. The first visit
        // requests with a one-hour cache limit and no forced update; later resumes redraw the
        // stored feed.
        if (!isDataRequested()) {
            fetchFeed(DateUtils.HOUR_IN_MILLIS, false);
        } else {
            populateUIWithFeedData(mRSSFeed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", "Categories");

    }

    @Override
    public void onDestroyView() {
        // Clears the action bar refresh-click listener before the base class tears down the view.
        getActionBarController().setOnRefreshClickListener(null);

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_categories, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.search:
                ((MainActivity) requireActivity()).showSearch();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRefresh() {
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", "Categories");
        // A swipe asks for data at most 1 ms old and forces an update.
        fetchFeed(1L, true);
    }

    @Override
    protected void populateUIWithFeedData(final RSSFeed rssFeed) {
        mSwipeRefreshLayout.setRefreshing(false);
        // Turns the spinner off first, then refills the list through populateNewsList.
        populateNewsList(rssFeed);
    }

    private void populateNewsList(final RSSFeed feed) {
        mAdapter.setRssFeed(feed);
    }

    public void fetchFeed(long cacheMaxAge, boolean forceUpdate) {
        mSwipeRefreshLayout.setRefreshing(true);

        // Uses the home URL with the NEWS_BY_CATEGORY type, which is the type onEventMainThread
        // matches.
        getServer().fetchFeedAsynchronously(Server.URL_NEWS_HOME, RSSFeedReceivedEvent.RSSFeedType.NEWS_BY_CATEGORY, cacheMaxAge, forceUpdate);
    }

    @Override
    public void onEventMainThread(final RSSFeedReceivedEvent event) {
        if (event.type == RSSFeedReceivedEvent.RSSFeedType.NEWS_BY_CATEGORY) {
            // Keeps the feed so onResume can redraw it without another request.
            mRSSFeed = event.feed;
            populateUIWithFeedData(event.feed);
        }
    }
}
