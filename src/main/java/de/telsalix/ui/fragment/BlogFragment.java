/*
 * Lists the blog articles of one category in a RecyclerView with pull-to-refresh. The category id
 * and name come from the arguments. A fetch through Server delivers the feed to mFeedCallback,
 * which stores it in mRSSFeed and hands its items to BlogsArticlesAdapter. The feed and the
 * adapter's own state are saved on pause and replayed when BaseFragment restores the state bundle.
 * Tapping an article opens ArticlesFragment on that article's category feed.
 */
package de.telsalix.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.telsalix.R;
import de.telsalix.adapter.blogs.BlogsArticlesAdapter;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSFeed;
import de.telsalix.event.RSSFeedReceivedEvent;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.utils.RequestCallback;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class BlogFragment extends BaseFeedFragment {

    protected static final String TAG = BlogFragment.class.getSimpleName();

    private static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    private static final String EXTRA_CATEGORY_NAME = "EXTRA_CATEGORY_NAME";

    private long mBlogCategoryId;
    private String mBlogCategoryName = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private BlogsArticlesAdapter mAdapter;

    public static Fragment getInstance(long blogCategoryId, String blogCategoryName) {
        BlogFragment fragment = new BlogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_CATEGORY_ID, blogCategoryId);
        args.putString(EXTRA_CATEGORY_NAME, blogCategoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_dark);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops a changed row from cross-fading when it is rebound.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // A new adapter is made for every created view, so content has to reach it again through
        // populateUIWithFeedData.
        recyclerView.setAdapter(mAdapter = new BlogsArticlesAdapter(requireContext(), mArticleClickedListener));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs onRestoreInstanceState before the arguments below are read, so restored
        // content is shown before the title is set.
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            mBlogCategoryId = args.getLong(EXTRA_CATEGORY_ID);
            mBlogCategoryName = args.getString(EXTRA_CATEGORY_NAME);
        } else {
            Toast.makeText(getSupportActivity(), "Invald category itemId.", Toast.LENGTH_SHORT).show();
            getSupportActivity().getSupportFragmentManager().popBackStack();
        }

        // Without arguments the name keeps its empty default, and the title is empty.
        getActionBarController().setTitle(mBlogCategoryName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseFeedFragment bases isDataRequested on mRSSFeed, so a fetch starts only while no feed
        // is held, for example on first show but not after a restore that brought the feed back.
        if (!isDataRequested()) {
            fetchFeed(Server.CACHE_DEFAULT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The label joins name and id with a space; for example, name Tech and id 7 give "Tech 7".
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Blogs", mBlogCategoryName + " " + mBlogCategoryId);
    }

    @Override
    protected void saveStateToBundle(Bundle outState) {
        super.saveStateToBundle(outState);
        // The adapter writes its state into the same bundle that super keeps as the state bundle,
        // alongside mRSSFeed.
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // super has already read mRSSFeed back; the bundle is passed on so the adapter can restore
        // what it saved in saveStateToBundle.
        if (mRSSFeed != null) {
            populateUIWithFeedData(mRSSFeed, savedInstanceState);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.blogs, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.showSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the flag off, a result or error that arrives later is ignored and the views are not
        // touched.
        mFeedCallback.isEnabled = false;
    }

    /**
     * Fetches the feed of the blog category, showing the refresh indicator meanwhile.
     */
    @Override
    protected void fetchFeed(long cacheTimeout) {
        // mFeedCallback clears the refresh indicator on both result and error, but only while the
        // callback is enabled.
        mSwipeRefreshLayout.setRefreshing(true);
        mFeedCallback.isEnabled = true;
        getServer().fetchBlogCategory(mBlogCategoryId, null, mFeedCallback, cacheTimeout);
    }

    private RequestCallback<RSSFeed> mFeedCallback = new RequestCallback<RSSFeed>() {
        @Override
        public void onResult(RSSFeed rssFeed) {
            Log.d(TAG, "Received RSS feed for url = " + rssFeed.url);
            // Results are dropped once onDestroy has disabled the callback.
            if (isEnabled) {
                mRSSFeed = rssFeed;
                populateUIWithFeedData(mRSSFeed, null);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onError() {
            if (isEnabled) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = () -> {
        IOLSession.logEvent(IOLEventType.ViewRefreshed, "szmmobil_AndroidApp-Blogs", mBlogCategoryName + " " + mBlogCategoryId);
        // A manual refresh passes CACHE_NEVER, where onResume uses CACHE_DEFAULT.
        fetchFeed(Server.CACHE_NEVER);
    };

    private BlogsArticlesAdapter.OnArticleClickedListener mArticleClickedListener = articleItem -> {
        // Formats the category URL with the article's categoryId; ArticlesFragment fetches that
        // feed and pages to the clicked article.
        String feedUrl = String.format(Server.URL_BLOG_CATEGORY, articleItem.categoryId);
        ArticlesFragment fragment = ArticlesFragment.getInstance(ContentType.BLOG_ARTICLE, articleItem, feedUrl);
        ((MainActivity) requireActivity()).showFragment(fragment, true);
    };

    @Override
    protected void populateUIWithFeedData(RSSFeed data) {

    }

    protected void populateUIWithFeedData(RSSFeed data, Bundle savedInstanceState) {
        // savedInstanceState is null for a fresh fetch and is the state bundle on restore.
        mAdapter.setItems(data.items, savedInstanceState);
    }

    /**
     * Unused; feed data arrives through mFeedCallback.
     */
    @Override
    protected void onEventMainThread(RSSFeedReceivedEvent event) {

    }
}
