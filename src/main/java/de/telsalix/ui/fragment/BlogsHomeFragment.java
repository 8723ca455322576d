/*
 * Shows the blog home feed as a grid and keeps it in step with the server. onResume requests the
 * feed once with the default cache age, and a swipe-to-refresh requests it again with caching
 * disabled. Both requests go through fetchFeed, which starts the spinner and asks the server
 * asynchronously. The reply comes back as an RSSFeedReceivedEvent on the main thread, where
 * entries are filtered, the feed is stored in the inherited mRSSFeed and handed to the adapter.
 * Tapping a blog opens a BlogFragment for that item's category.
 */
package de.telsalix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.telsalix.R;
import de.telsalix.adapter.blogs.BlogsHomeAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.utils.ViewUtils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.Iterator;

public class BlogsHomeFragment extends BaseFeedFragment {

    private BlogsHomeAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public BlogsHomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blogs_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context ctx = requireContext();
        final RecyclerView recyclerView = view.findViewById(R.id.recycler);
        final int windowWidth = ViewUtils.getScreenWidthInPixels(ctx);
        final int cellWidth = getResources().getDimensionPixelSize(R.dimen.blogs_cell_width);
        // Integer division gives the number of whole cells that fit across the screen; for example
        // a 1080 px screen and a 360 px cell give 3 columns, while 1000 px gives 2 because the
        // remainder is dropped.
        final int spanCount = windowWidth / cellWidth;
        recyclerView.setLayoutManager(new GridLayoutManager(ctx, spanCount));
        recyclerView.setAdapter(mAdapter = new BlogsHomeAdapter(requireActivity(), mOnBlogClickedListener));
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBarController().setTitle(R.string.common_blogs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When isDataRequested reports an earlier request, coming back to the screen does not
        // refetch; new data then comes only from a pull to refresh.
        if (!isDataRequested()) {
            fetchFeed(Server.CACHE_DEFAULT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Blogs", null);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.blogs_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.search) {
            ((MainActivity) requireActivity()).showSearch();
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A feed kept across the state restore is pushed straight back into the adapter, so the
        // grid is filled without waiting for a new response.
        if (mRSSFeed != null) {
            populateBlogsList(mRSSFeed);
        }
    }

    @Override
    protected void populateUIWithFeedData(@NonNull RSSFeed feed) {
        populateBlogsList(feed);
    }

    /**
     * Starting from "feed" populates the recycler view with all the blogs available.
     *
     * @param feed RSS feed
     */
    private void populateBlogsList(@NonNull RSSFeed feed) {
        mAdapter.setItems(feed.items);
    }

    /**
     * Opens the tapped blog, identified by its categoryId and shown with its title, through
     * MainActivity, which this listener requires as the host activity.
     */
    private BlogsHomeAdapter.OnBlogClickedListener mOnBlogClickedListener = rssItem -> {
        final Fragment fragment = BlogFragment.getInstance(rssItem.categoryId, rssItem.title);
        ((MainActivity) requireActivity()).showFragment(fragment, true);
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> {
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-Blogs", null);
        // CACHE_NEVER forces a fresh download instead of the cached copy allowed on the first
        // load.
        fetchFeed(Server.CACHE_NEVER);
    };

    @Override
    public void fetchFeed(long maxAgeMilliseconds) {
        // The spinner is stopped only when a BLOGS_HOME event arrives in onEventMainThread.
        mSwipeRefreshLayout.setRefreshing(true);
        getServer().fetchFeedAsynchronously(Server.URL_BLOG_HOME,
                RSSFeedReceivedEvent.RSSFeedType.BLOGS_HOME, maxAgeMilliseconds);
    }

    @Override
    public void onEventMainThread(final RSSFeedReceivedEvent event) {
        // Feed events of other types are ignored, so responses meant for other screens neither
        // replace this grid nor stop its spinner.
        if (event.type == RSSFeedReceivedEvent.RSSFeedType.BLOGS_HOME) {
            // Filtering happens before the feed is stored, so mRSSFeed and any later restore see
            // only the reduced list.
            excludeNonDescriptionItems(event.feed);
            mRSSFeed = event.feed;
            populateUIWithFeedData(mRSSFeed);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void excludeNonDescriptionItems(RSSFeed feed) {
        // Removing through the iterator lets entries be dropped while walking the list without a
        // ConcurrentModificationException; the list is changed in place, so the event's feed
        // object itself loses them.
        final Iterator<RSSItem> i = feed.items.iterator();
        while (i.hasNext()) {
            final RSSItem item = i.next();
            // Entries whose itemId is null or empty stay; every entry carrying an itemId is
            // removed.
            if (!TextUtils.isEmpty(item.itemId)) {
                i.remove();
            }
        }
    }
}
