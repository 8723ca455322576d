/*
 * Lists print magazines in a grid that can be refreshed by swiping, and opens a magazine screen
 * when one is tapped. Loading goes through fetchFeed, which starts the refresh indicator and asks
 * the server for the print feed. The answer arrives later as an RSSFeedReceivedEvent, is stored in
 * the inherited mRSSFeed field and fills the adapter. The first load in onResume uses the default
 * cache timeout, while a swipe passes CACHE_NEVER, and after restoration the stored feed refills
 * the adapter.
 */
package de.telsalix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.telsalix.R;
import de.telsalix.adapter.print.PrintHomeAdapter;
import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.utils.ViewUtils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

/**
 * Special Fragment for displaying list of print items
 * inside MainActivity
 */
public class PrintHomeFragment extends BaseFeedFragment {
    private static final String TAG = PrintHomeFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PrintHomeAdapter mAdapter;
    /**
     * Opens the tapped magazine on top of this screen, using its label as the title.
     */
    private PrintHomeAdapter.OnPrintClickedListener mOnPrintItemClickedListener = (item) -> {
        final FragmentActivity activity = requireActivity();
        PrintMagazineFragment fragment = PrintMagazineFragment.getInstance(activity, item, item.label);
        ((MainActivity) activity).showFragment(fragment, true);
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> {
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-Print", null);
        fetchFeed(Server.CACHE_NEVER);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_print_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        int width = ViewUtils.getScreenWidthInPixels(context);
        int deviceItemWidth = getResources().getDimensionPixelSize(R.dimen.print_cell_width);
        // Integer division decides how many cells fit across the screen, and the remainder is
        // dropped. For example, a 1080-pixel-wide screen with 320-pixel cells gives 3 columns.
        int spanCount = width / deviceItemWidth;

        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items that the adapter marks as wide span the whole row; all other items take
                // one column.
                return mAdapter.isWideItem(position) ? spanCount : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new PrintHomeAdapter(requireActivity(), mOnPrintItemClickedListener);
        recyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBarController().setTitle(R.string.common_print);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isDataRequested()) {
            fetchFeed(Server.CACHE_DEFAULT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Print", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.print_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                ((MainActivity) requireActivity()).showSearch();
                return true;
            default:
                break;
        }
        // Items not handled here return false without calling the superclass.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refills the list from a feed kept across recreation; if no feed was kept, the list stays
        // empty at this point.
        if (mRSSFeed != null) {
            mAdapter.setItems(mRSSFeed.items);
        }
    }

    @Override
    protected void fetchFeed(long cacheTimeout) {
        // No need to display indicator if it is already refreshing i.e progress via swipe layout
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // Nothing is returned here; the result is delivered later to onEventMainThread, tagged
        // PRINT_HOME.
        getServer().fetchFeedAsynchronously(Server.URL_PRINTS,
                RSSFeedReceivedEvent.RSSFeedType.PRINT_HOME, cacheTimeout);
    }

    @Override
    protected void populateUIWithFeedData(RSSFeed rssFeed) {
        Log.d(TAG, "Received RSS feed for url = " + rssFeed.url);
        // Stops the indicator that fetchFeed or the swipe started.
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setItems(rssFeed.items);
    }

    @Override
    protected void onEventMainThread(RSSFeedReceivedEvent e) {
        // Events for other feed types are ignored.
        if (e.type == RSSFeedReceivedEvent.RSSFeedType.PRINT_HOME) {
            mRSSFeed = e.feed;
            populateUIWithFeedData(e.feed);
        }
    }
}
