/*
 * Shows the most-read news list in a swipe-to-refresh layout. Views are bound in onViewCreated. On
 * the first visit onResume fetches the feed with a one-hour cache limit and no forced update; on
 * later visits it redraws the feed held in mRSSFeed. Responses arrive in onEventMainThread, are
 * filtered by feed type and stored. populateUIWithFeedData then stops the spinner and gives the
 * adapter only the feed's item list.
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
import de.telsalix.adapter.news.MostReadAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.BaseFeedFragment;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class MostReadFragment extends BaseFeedFragment implements SwipeRefreshLayout.OnRefreshListener {

    private MostReadAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    public static MostReadFragment newInstance(Context context) {
        MostReadFragment mostReadFragment = new MostReadFragment();

        Bundle args = new Bundle();
        // The title joins the news label and the most-read label with an en dash and is stored
        // under ARGS_TITLE.
        args.putString("ARGS_TITLE", context.getString(R.string.common_news) + " \u2013 " + context.getString(R.string.menu_news_most_read));

        mostReadFragment.setArguments(args);

        return mostReadFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_most_read, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mRefreshLayout = view.findViewById(R.id.refresh);
        mRefreshLayout.setColorSchemeResources(R.color.blue_dark);
        mRefreshLayout.setOnRefreshListener(this);

        RecyclerView recycler = view.findViewById(R.id.recycler);

        // This adapter takes no activity and only ever receives a feed's item list.
        mAdapter = new MostReadAdapter();
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A first visit loads with a one-hour cache limit and forceUpdate false. Later resumes
        // reuse mRSSFeed, which onEventMainThread fills.
        if (!isDataRequested()) {
            fetchFeed(DateUtils.HOUR_IN_MILLIS, false);
        } else {
            populateUIWithFeedData(mRSSFeed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", "Most read");
    }

    @Override
    public void onDestroyView() {
        // Removes the action bar controller's refresh-click listener while the view is being
        // destroyed, before the base class runs.
        getActionBarController().setOnRefreshClickListener(null);

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_most_read, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.search:
                ((MainActivity) getActivity()).showSearch();
                return true;
        }

        // Any item other than search falls out of the switch and returns false, leaving it to the
        // framework.
        return false;
    }

    @Override
    public void onRefresh() {
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", "Most read");
        // A swipe passes a 1 ms cache limit and forceUpdate true, unlike the one-hour, unforced
        // load on resume.
        fetchFeed(1L, true);
    }

    @Override
    protected void populateUIWithFeedData(final RSSFeed rssFeed) {
        mRefreshLayout.setRefreshing(false);
        // Only rssFeed.items reaches the adapter; no other feed field is used by this list.
        mAdapter.setItemList(rssFeed.items);
    }

    /**
     * Starts the spinner, then requests the most-read URL. The result is not returned here; it
     * arrives later as an RSSFeedReceivedEvent of type NEWS_MOST_READ.
     */
    protected void fetchFeed(final long cacheMaxAge, boolean forceUpdate) {
        mRefreshLayout.setRefreshing(true);
        getServer().fetchFeedAsynchronously(Server.URL_NEWS_MOST_READ,
            RSSFeedReceivedEvent.RSSFeedType.NEWS_MOST_READ, cacheMaxAge, forceUpdate);
    }

    @Override
    protected void onEventMainThread(final RSSFeedReceivedEvent event) {
        // Feeds of other types are skipped; the stored copy is what onResume redraws.
        if (event.type == RSSFeedReceivedEvent.RSSFeedType.NEWS_MOST_READ) {
            mRSSFeed = event.feed;
            populateUIWithFeedData(event.feed);
        }
    }

}
