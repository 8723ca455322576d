/*
 * Shows the articles of one print magazine as a list and opens an article when one is tapped. The
 * magazine item is read from the arguments in onCreate. onResume requests the magazine's feed
 * unless one is already held, and the callback gives every article the magazine's image before
 * filling the adapter. Tapping an article copies the magazine's date and title onto it and opens
 * PrintArticleFragment, and the loaded feed is saved in the state bundle so a recreated fragment
 * refills the list without a request.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.adapter.print.PrintMagazineAdapter;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.utils.RequestCallback;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class PrintMagazineFragment extends BaseFragment {
    private static final String TAG = PrintMagazineFragment.class.getSimpleName();

    private static final String EXTRA_BOOKMARKABLE_ITEM = "EXTRA_BOOKMARKABLE_ITEM";

    private static final String STATE_RSS_FEED = "STATE_RSS_FEED";

    private PrintMagazineAdapter mAdapter;

    private View mProgressView;

    private BookmarkableItem mItem;

    private RSSFeed mRssFeed;

    private RequestCallback<RSSFeed> mFeedCallback = new RequestCallback<RSSFeed>() {
        @Override
        public void onResult(RSSFeed rssFeed) {
            Log.d(TAG, "Received RSS feed for url = " + rssFeed.url);
            mRssFeed = rssFeed;

            // Propagate imagePath to children
            for (RSSItem child : mRssFeed.items) {
                child.imagePath = mItem.imagePath;
            }

            populateView(rssFeed);
        }
    };

    private PrintMagazineAdapter.PrintItemClickedListener mAdapterListener = (item) -> {
        // Sets the magazine's date and title as the article's pubDate and description, two of the
        // three fields PrintArticleFragment checks. When the article also has a title, that
        // fragment shows the page without fetching.
        item.pubDate = mItem.pubDate;
        item.description = mItem.title;
        PrintArticleFragment f = PrintArticleFragment.getInstance(item);
        ((MainActivity) requireActivity()).showFragment(f, true);
    };

    public static PrintMagazineFragment getInstance(Context context, BookmarkableItem item, String title) {
        PrintMagazineFragment f = new PrintMagazineFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOKMARKABLE_ITEM, item);
        if (title != null) {
            // Builds the title from the print label, a space, an en dash, a space and the given
            // title. Without a title, no ARGS_TITLE entry is written.
            args.putString("ARGS_TITLE", context.getString(R.string.common_print) + " " + '\u2013' + " " + title);
        }

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // The item is read as early as onCreate so that onStart and onResume can use it.
            mItem = args.getParcelable(EXTRA_BOOKMARKABLE_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_print_magazine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        RecyclerView recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new PrintMagazineAdapter(requireActivity(), mAdapterListener);
        recycler.setAdapter(mAdapter);

        mProgressView = view.findViewById(android.R.id.progress);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing item ends the screen; onResume and onStart check for null, so they do nothing
        // in the meantime.
        if (mItem == null) {
            Toast.makeText(getSupportActivity(), "Invalid print item.", Toast.LENGTH_SHORT).show();
            getSupportActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only while no feed is held, because isDataRequested is overridden below to mean
        // that a feed is loaded.
        if (mItem != null && !isDataRequested()) {
            fetchFeed(Server.CACHE_DEFAULT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without an item the screen is already leaving (see onActivityCreated).
        if (mItem != null) {
            IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Prints", "Magazine: " + mItem.itemId);
        }
    }

    @Override
    public void onPause() {
        // Clears the flag that fetchFeed set. onResume sets it again by fetching if no feed has
        // arrived.
        mFeedCallback.isEnabled = false;
        super.onPause();
    }

    @Override
    protected void saveStateToBundle(Bundle outState) {
        super.saveStateToBundle(outState);
        // Keeping the whole feed lets onRestoreInstanceState rebuild the list without a request.
        outState.putParcelable(STATE_RSS_FEED, mRssFeed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mRssFeed = savedInstanceState.getParcelable(STATE_RSS_FEED);
        if (mRssFeed != null) {
            populateView(mRssFeed);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is shared with the blog screen; only its search item is handled below.
        inflater.inflate(R.menu.blogs_home, menu);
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
        return false;
    }

    @Override
    protected boolean isDataRequested() {
        return mRssFeed != null;
    }

    private void fetchFeed(long cacheTimeout) {
        mFeedCallback.isEnabled = true;
        mProgressView.setVisibility(View.VISIBLE);
        getServer().fetchPrintMagazine(mItem.itemId, mProgressView, mFeedCallback, cacheTimeout);
    }

    private void populateView(RSSFeed rssFeed) {
        // Hides the progress view that fetchFeed showed.
        mProgressView.setVisibility(View.INVISIBLE);
        // The magazine item is cast to RSSItem and passed to the adapter along with its articles.
        mAdapter.setData((RSSItem) mItem, rssFeed.items);
    }
}
