/*
 * Shows one web page from a BookmarkableItem passed in the arguments and lets the user bookmark
 * it. getInstance stores the item as a parcelable, onCreate reads it back, and onActivityCreated
 * configures the WebView and loads the item's url unless saved state was restored. The WebView's
 * own history is written into the fragment's state bundle and restored from it, and onBackPressed
 * steps back through that history, returning false once there is none left.
 */
package de.telsalix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.telsalix.R;
import de.telsalix.db.DataManager;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.utils.BookmarkUtils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class BrowserFragment extends BaseFragment {

    private static final String EXTRA_BOOKMARKABLE_ITEM = "EXTRA_BOOKMARKABLE_ITEM";
    public static final String TAG = BrowserFragment.class.getSimpleName();

    public static BrowserFragment getInstance(BookmarkableItem item) {
        final BrowserFragment fragment = new BrowserFragment();
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOKMARKABLE_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    private WebView mWebView;
    private BookmarkableItem mItem;
    private View mProgressView;

    public BrowserFragment() {
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            mItem = args.getParcelable(EXTRA_BOOKMARKABLE_ITEM);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_browser, container, false);
        mWebView = root.findViewById(R.id.fragment_browser_web_content);
        mProgressView = root.findViewById(R.id.progress);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an item there is no url to load, so the screen shows a message and pops itself
        // before touching the WebView.
        if (mItem == null) {
            Toast.makeText(getSupportActivity(), "Invalid url.", Toast.LENGTH_SHORT).show();
            getSupportActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        getActionBarController().setLogoVisible(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links are loaded inside this WebView instead of being handed elsewhere, and the progress
        // view is shown for each such load and hidden again in onPageFinished.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                mProgressView.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressView.setVisibility(View.GONE);
            }
        });
        // After a restore the WebView already got its pages back in onRestoreInstanceState, so
        // loading the url here would put the start page over the restored one.
        if (!isStateRestored()) {
            mWebView.loadUrl(mItem.url);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without an item the screen is already leaving (see onActivityCreated).
        if (mItem != null) {
            IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Browser", mItem.url);
        }
    }

    @Override
    protected void saveStateToBundle(Bundle bundle) {
        super.saveStateToBundle(bundle);
        // The WebView writes its back/forward list into the same bundle the base class saves,
        // which onRestoreInstanceState later passes to restoreState.
        mWebView.saveState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    public boolean onBackPressed() {
        // True tells the caller the press was used to go back one page; false means the WebView
        // has no earlier page and the caller decides what happens.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.browser, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
        case R.id.action_bookmarks:
            // The type is forced to EXTERNAL_URL before bookmarking, so BookmarksFragment reopens
            // the bookmark in a BrowserFragment; the share link is the page's own url.
            mItem.bookmarkType = BookmarkableItem.BookmarkTypes.EXTERNAL_URL;
            mItem.shareUrl = mItem.url;
            BookmarkUtils.processBookmarkMenuItemAction(DataManager.getInstance(), requireActivity(), mItem);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The bookmark menu item is set up from the current item and DataManager each time the
        // menu is prepared.
        BookmarkUtils.setupBookmarkMenuItem(DataManager.getInstance(), menu.findItem(R.id.action_bookmarks), mItem);
    }
}
