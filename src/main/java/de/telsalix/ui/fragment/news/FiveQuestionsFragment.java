/*
 * Shows the five-questions news feed in a swipe-to-refresh list. onViewCreated sets up the refresh
 * layout and adapter. onResume then either requests the feed with a one-hour cache limit or
 * redraws the feed kept in the inherited mRSSFeed. The response comes back through
 * onEventMainThread, which stores it and fills the adapter. fetchFeed turns the spinner on and
 * populateUIWithFeedData turns it off, so it shows while a request is outstanding.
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
import de.telsalix.adapter.news.FiveQuestionsRecyclerAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.BaseFeedFragment;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class FiveQuestionsFragment extends BaseFeedFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FiveQuestionsRecyclerAdapter mAdapter;

    /**
     * Stores the toolbar title under ARGS_TITLE, built as the news label, an en dash, then the
     * five-questions label.
     */
    public static FiveQuestionsFragment newInstance(Context context) {
        FiveQuestionsFragment fragment = new FiveQuestionsFragment();

        Bundle args = new Bundle();
        args.putString("ARGS_TITLE",
            context.getString(R.string.common_news) + " \u2013 " + context.getString(R.string.menu_news_five_questions));
        fragment.setArguments(args);

        return fragment;
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu, so the search item
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_five_questions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recycler = view.findViewById(R.id.recycler);

        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mAdapter = new FiveQuestionsRecyclerAdapter((MainActivity) getActivity());
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after onViewCreated, so both branches can use the refresh layout and
        // adapter. Once a request has been made, returning to the screen redraws the stored feed
        // instead of fetching again.
        if (!isDataRequested()) {
            fetchFeed(DateUtils.HOUR_IN_MILLIS);
        } else {
            populateUIWithFeedData(mRSSFeed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-News", " 5 questions");

    }

    @Override
    public void onDestroyView() {
        // Clears the action bar controller's refresh-click listener before the base class destroys
        // the view.
        getActionBarController().setOnRefreshClickListener(null);

        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-News", "5 questions");
        // Asks for data at most 1 ms old, instead of the hour (DateUtils.HOUR_IN_MILLIS, 3,600,000
        // ms) used on resume.
        fetchFeed(1L);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_five_questions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Only search is handled; any other id returns false so the framework passes it on.
        switch (menuItem.getItemId()) {
            case R.id.search:
                ((MainActivity) getActivity()).showSearch();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void populateUIWithFeedData(final RSSFeed rssFeed) {
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setData(rssFeed);
    }

    @Override
    protected void fetchFeed(final long cacheMaxAge) {
        mSwipeRefreshLayout.setRefreshing(true);
        getServer().fetchFeedAsynchronously(
                Server.URL_NEWS_FIVE_QUESTIONS,
                RSSFeedReceivedEvent.RSSFeedType.NEWS_FIVE_QUESTIONS, cacheMaxAge);
    }

    @Override
    protected void onEventMainThread(final RSSFeedReceivedEvent event) {
        // Events of any other feed type are ignored. Keeping the feed in mRSSFeed lets onResume
        // redraw it later without a new request.
        if (event.type == RSSFeedReceivedEvent.RSSFeedType.NEWS_FIVE_QUESTIONS) {
            mRSSFeed = event.feed;
            populateUIWithFeedData(event.feed);
        }
    }

}
