package de.telsalix.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;

/**
 * Special sub class for fragment hosting a list with RSS items or a single
 * RSS news item.
 * Keeps the fetched feed and the list state across state saving and restoring.
 */
public abstract class BaseFeedFragment extends BaseFragment {

    protected View mTopNewsView = null;
    protected RSSFeed mRSSFeed;

    private final static String STATE_LIST_STATE = "STATE_LIST_STATE";
    private final static String STATE_RSS_FEED = "STATE_RSS_FEED";

    /**
     * Method for fetching the required RSS feed via the server. Each specializing Fragment will
     * have it's own unique version of this method.
     *
     */
    protected void fetchFeed(long cacheTimeout) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only while resumed, and the subscriber is removed in onPause before
        // super.onPause().
        getEventBus().register(this, RSSFeedReceivedEvent.class);
    }

    @Override
    public void onPause() {
        getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void saveStateToBundle(Bundle outState) {
        super.saveStateToBundle(outState);

        outState.putParcelable(STATE_RSS_FEED, mRSSFeed);
        // getView() must not be null here. List state is saved only when the layout has
        // android.R.id.list.
        AbsListView mainListView = getView().findViewById(android.R.id.list);
        if (mainListView != null) {
            outState.putParcelable(STATE_LIST_STATE, mainListView.onSaveInstanceState());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mRSSFeed = savedInstanceState.getParcelable(STATE_RSS_FEED);

        AbsListView mainListView = getView().findViewById(android.R.id.list);
        if (mainListView != null) {

            // The list is filled before its state is restored so the saved scroll position applies
            // to the full content.
            if (mRSSFeed != null) {
                populateUIWithFeedData(mRSSFeed);
            }

            mainListView.onRestoreInstanceState(savedInstanceState.getParcelable(STATE_LIST_STATE));
        }
    }

    @Override
    protected boolean isDataRequested() {
        // Unlike the progress-view check, data counts as requested as soon as a feed is held.
        return mRSSFeed != null;
    }

    // Receives RSS feed events posted on the event bus
    protected abstract void onEventMainThread(RSSFeedReceivedEvent event);

    /**
     * Method to populate Views with data.
     * Specialising Fragment must implement this function and retrieve the required contents from
     * mRSSFeed or any internal objects.
     *
     */
    protected abstract void populateUIWithFeedData(RSSFeed data);
}
