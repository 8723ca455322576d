/*
 * Shows the by-period news feed, logged to analytics as "7 days", in a swipe-to-refresh list.
 * onViewCreated binds the views. onResume requests the feed with a one-hour cache limit or redraws
 * mRSSFeed, and onEventMainThread keeps responses of type NEWS_BY_PERIOD and fills the adapter.
 * The refresh spinner runs from fetchFeed until populateUIWithFeedData. This fetchFeed overrides
 * the one-argument base method and takes no forceUpdate flag.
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
import de.telsalix.adapter.news.NewsByPeriodRecyclerAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.BaseFeedFragment;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class NewsByPeriodFragment extends BaseFeedFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mRefreshLayout;

    public static NewsByPeriodFragment newInstance(Context context) {
        NewsByPeriodFragment fragment = new NewsByPeriodFragment();

        Bundle args = new Bundle();
        // The title joins the news label and the week label with an en dash under ARGS_TITLE.
        args.putString("ARGS_TITLE", String.format("%s \u2013 %s", context.getString(R.string.common_news),
            context.getString(R.string.menu_news_week)));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onViewCreated and null until then, so populateUIWithFeedData must not run
     * earlier.
     */
    private NewsByPeriodRecyclerAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_period, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mRefreshLayout = view.findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.blue_dark);

        RecyclerView recycler = view.findViewById(R.id.recycler);
        // The cast assumes MainActivity hosts this fragment.
        mAdapter = new NewsByPeriodRecyclerAdapter((MainActivity) getActivity());

        recycler.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onViewCreated has run, so the fields are set. On the first visit it fetches with up to
        // an hour of caching; afterwards it redraws the kept feed.
        if (!isDataRequested()) {
            fetchFeed(DateUtils.HOUR_IN_MILLIS);
        } else {
            populateUIWithFeedData(mRSSFeed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same "7 days" label is logged here and on refresh.
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", "7 days");
    }

    @Override
    public void onDestroyView() {
        // Drops the action bar's refresh-click listener before the view is destroyed.
        getActionBarController().setOnRefreshClickListener(null);

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_period, menu);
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
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", "7 days");
        // Only the cache limit changes on a swipe: 1 ms instead of 3,600,000 ms, with no force
        // flag.
        fetchFeed(1L);
    }

    @Override
    protected void populateUIWithFeedData(final RSSFeed rssFeed) {
        // Stops the spinner started by fetchFeed, then gives the adapter the feed.
        mRefreshLayout.setRefreshing(false);
        mAdapter.setData(rssFeed);
    }

    @Override
    public void fetchFeed(final long cacheMaxAge) {
        mRefreshLayout.setRefreshing(true);

        getServer().fetchFeedAsynchronously(Server.URL_NEWS_BY_PERIOD,
            RSSFeedReceivedEvent.RSSFeedType.NEWS_BY_PERIOD, cacheMaxAge);
    }

    @Override
    public void onEventMainThread(final RSSFeedReceivedEvent event) {
        if (event.type == RSSFeedReceivedEvent.RSSFeedType.NEWS_BY_PERIOD) {
            // Other feed types are ignored; the kept copy serves later resumes.
            mRSSFeed = event.feed;
            populateUIWithFeedData(event.feed);
        }
    }
}
