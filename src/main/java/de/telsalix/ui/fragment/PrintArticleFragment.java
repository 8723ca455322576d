/*
 * Shows one print article in a WebView and lets the reader bookmark it, share it and download
 * linked PDFs. The article item comes in through the fragment arguments. If its title, date or
 * issue text is missing, onStart asks the server for them, and the callback copies the reply into
 * the item, writes it back into the arguments and loads the article page. Links inside the page
 * pass through handleUrl, which sends PDF links to loadPdf; loadPdf first gets the storage
 * permission and then hands the file to the system DownloadManager. A broadcast receiver,
 * registered for the life of the view, waits for that download's id and opens the finished file in
 * a PDF viewer, and the pending permission URL and pending download survive recreation through the
 * saved state.
 */
package de.telsalix.ui.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import de.telsalix.R;
import de.telsalix.db.DataManager;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.server.Server;
import de.telsalix.server.response.PrintArticleResult;
import de.telsalix.utils.BookmarkUtils;
import de.telsalix.utils.RequestCallback;
import de.telsalix.utils.ShareUtils;
import de.telsalix.utils.Utils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.io.File;

/**
 * The special Fragment for displaying a print article
 * inside MainActivity.
 */
public class PrintArticleFragment extends BaseFragment {
    protected static final String TAG = PrintArticleFragment.class.getSimpleName();

    private static final String EXTRA_BOOKMARKABLE_ITEM = "EXTRA_BOOKMARKABLE_ITEM";

    private View mProgressView;
    private WebView mWebView;

    private BookmarkableItem mItem;

    /**
     * Fills in the item from the server reply. The updated item is written back into the
     * arguments, so a recreated fragment reads an item that already passes isArticleDataReady in
     * onActivityCreated and shows the page without a second request.
     */
    private RequestCallback<PrintArticleResult> mArticleRequestCallback = new RequestCallback<PrintArticleResult>() {
        @Override
        public void onResult(PrintArticleResult result) {
            Log.d(TAG, "Received print article data for url = " + result.url);
            mArticleRequestCallback.isEnabled = false;
            mProgressView.setVisibility(View.GONE);

            mItem.title = result.title;
            mItem.description = result.issue;
            mItem.pubDate = result.date;
            mItem.imagePath = result.image;
            // Sharing uses the item's own url as the link.
            mItem.shareUrl = mItem.url;
            requireArguments().putParcelable(EXTRA_BOOKMARKABLE_ITEM, mItem);
            displayItem();
        }
    };

    private static final String STATE_PENDING_FILE_PERMISSION = "STATE_PENDING_FILE_PERMISSION";
    private static final String STATE_PENDING_DOWNLOAD = "STATE_PENDING_DOWNLOAD";
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 10001;

    /**
     * URL of a PDF that is waiting for the storage permission; loadPdf sets it and
     * onRequestPermissionsResult consumes it.
     */
    private String mRequestedDownloadUrl;
    /**
     * The one download being tracked. Each call to loadPdf replaces it, so only the most recent
     * download is opened when it finishes.
     */
    private DownloadRequest mDownloadRequest;

    /**
     * Receives every completed DownloadManager download but acts only when the id matches the
     * tracked request; the id falls back to -1 when the extra is absent. After a match the tracked
     * request is cleared even if the file is not found, so one download is opened at most once.
     */
    private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (mDownloadRequest != null && mDownloadRequest.id == id) {
                File file = new File(mDownloadRequest.path);

                if (file.exists()) {
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        // The viewer app gets read access to the content URI only through this
                        // grant flag.
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The file is mapped to a content URI through the FileProvider registered
                        // under this authority, because recent Android versions refuse to pass
                        // plain file URIs to other apps.
                        Uri fileUri = FileProvider.getUriForFile(requireContext(), "de.telsalix.file_provider", file);
                        viewIntent.setDataAndType(fileUri, "application/pdf");

                        requireActivity().startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(requireActivity(), R.string.common_message_no_application, Toast.LENGTH_SHORT).show();
                    }
                }

                mDownloadRequest = null;
            }
        }
    };

    /**
     * Factory method. If the item is null, onActivityCreated shows an error and pops the fragment.
     */
    public static PrintArticleFragment getInstance(BookmarkableItem printItem) {
        PrintArticleFragment f = new PrintArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOKMARKABLE_ITEM, printItem);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print_article, container, false);
        mWebView = view.findViewById(R.id.fragment_print_item_web_content);
        mProgressView = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With complete data the page loads at once; otherwise onStart fetches the data first. A
        // missing item shows a message and leaves the screen by popping the back stack.
        Bundle args = getArguments();
        if (args != null) {
            mItem = args.getParcelable(EXTRA_BOOKMARKABLE_ITEM);
        }

        if (mItem != null) {
            if (isArticleDataReady()) {
                displayItem();
            }
            getActionBarController().setLogoVisible(false);
        } else {
            Toast.makeText(getSupportActivity(), "Invalid print item id.", Toast.LENGTH_SHORT).show();
            getSupportActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start logs a view event. While the data is still incomplete it requests it again
        // with the default cache timeout, so a request that onStop cut off is retried when the
        // user returns.
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Prints", "Article id: " + mItem.itemId);
        if (!isArticleDataReady()) {
            fetchArticleData(Server.CACHE_DEFAULT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag that fetchArticleData set. onStart sets it again through a new fetch if
        // the data is still missing.
        mArticleRequestCallback.isEnabled = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.print_article, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Sets the bookmark item from the database each time the menu is prepared, so it matches
        // the current bookmark state.
        BookmarkUtils.setupBookmarkMenuItem(DataManager.getInstance(), menu.findItem(R.id.action_bookmarks), mItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bookmarks:
                // The type is set just before bookmarking so the stored bookmark is recorded as a
                // print article.
                mItem.bookmarkType = BookmarkableItem.BookmarkTypes.PRINT_ARTICLE;
                BookmarkUtils.processBookmarkMenuItemAction(DataManager.getInstance(), requireActivity(), mItem);
                return true;
            case R.id.action_share:
                ShareUtils.shareItem(requireContext(), mItem);
                // Share does not return true; it falls through to the superclass call.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads back what onSaveInstanceState wrote, so a permission result or a download
        // completion that arrives after recreation still finds its URL or id.
        mRequestedDownloadUrl = savedInstanceState.getString(STATE_PENDING_FILE_PERMISSION);
        mDownloadRequest = savedInstanceState.getParcelable(STATE_PENDING_DOWNLOAD);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_PENDING_FILE_PERMISSION, mRequestedDownloadUrl);
        outState.putParcelable(STATE_PENDING_DOWNLOAD, mDownloadRequest);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

      // Registered together with the view and unregistered in onDestroyView, so completions are
      // handled only while the view exists.
      requireContext().registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(mDownloadCompleteReceiver);
    }

    /**
     * Counts as ready only when title, pubDate and description are all non-empty; null and "" both
     * count as missing. For example, an item with a title but no issue text is fetched again.
     */
    private boolean isArticleDataReady() {
        return !TextUtils.isEmpty(mItem.title) && !TextUtils.isEmpty(mItem.pubDate)
                && !TextUtils.isEmpty(mItem.description);
    }

    private void fetchArticleData(long cacheTimeout) {
        // The progress view is shown and the callback enabled before the request, so the result
        // handler can hide the view again.
        mProgressView.setVisibility(View.VISIBLE);
        mArticleRequestCallback.isEnabled = true;
        getServer().fetchPrintArticle(mItem.itemId, null, mArticleRequestCallback, cacheTimeout, true);
    }

    private void displayItem() {
        // The page address is built from the item id alone; the fetched fields feed the readiness
        // check and the bookmark, share and download metadata.
        mWebView.loadUrl(Server.getPrintWebItemUrl(mItem.itemId));
        mWebView.setWebViewClient(new WebViewClient() {
            // Newer WebView versions call this request-based overload and older ones call the
            // string-based overload below; both go through handleUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return handleUrl(url) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress view that fetchArticleData or handleUrl showed.
                mProgressView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            // Only URLs containing "telsalix" are handled here. PDFs are downloaded instead of
            // loaded, and other pages show the progress view until onPageFinished. Returning false
            // lets the WebView load the URL itself.
            private boolean handleUrl(String url) {
                if (url.contains("telsalix")) {
                    if (url.endsWith(".pdf")) {
                        loadPdf(url);
                        return true;
                    } else {
                        mProgressView.setVisibility(View.VISIBLE);
                    }
                }

                return false;
            }
        });
    }

    private void loadPdf(String url) {
        // Without the storage permission, this requests it and parks the URL in
        // mRequestedDownloadUrl, and onRequestPermissionsResult calls back into this method once
        // the permission is granted.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
            mRequestedDownloadUrl = url;
            return;
        }

        Uri uri = Uri.parse(url);
        // The local path that the completion receiver will open is looked up from the URL here.
        File file = Utils.getFileForUri(getSupportActivity(), uri.toString());

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(mItem.title);
        request.setDescription(mItem.description);
        // The file name is the hash of the full URL, so one link always maps to one name. For
        // example, a URL whose hashCode is -12345 is saved as
        // Downloads/Telsalix/prints/-12345.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Telsalix/prints/" + url.hashCode() + ".pdf");
        request.setVisibleInDownloadsUi(true);
        // The system shows a notification while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager manager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);

        // Keeps the id that DownloadManager returned together with the local path, so
        // mDownloadCompleteReceiver can match the completion broadcast and open the file.
        mDownloadRequest = new DownloadRequest(id, file.getPath());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // Only the first result is checked because only one permission is requested.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // permission was granted
                if (mRequestedDownloadUrl != null) {
                    // The pending URL is cleared before the retry so a later grant can't start the
                    // same download again; loadPdf now passes the permission check and enqueues.
                    String url = mRequestedDownloadUrl;
                    mRequestedDownloadUrl = null;
                    loadPdf(url);
                }
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Shown only when the system says a rationale is due; it links to the app
                // settings. In every other denial case nothing is shown.
                Snackbar.make(requireView(), R.string.notification_write_external_permission, Snackbar.LENGTH_LONG).
                        setAction(R.string.action_settings, v -> Utils.launchAppSettings(requireContext())).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Pairs a DownloadManager id with the local file path so the pending download can be stored in
     * the saved state.
     */
    private static class DownloadRequest implements Parcelable {
        long id;
        String path;

        DownloadRequest(long id, String path) {
            this.id = id;
            this.path = path;
        }

        DownloadRequest(Parcel in) {
            this.id = in.readLong();
            this.path = in.readString();
        }

        public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
            @Override
            public DownloadRequest createFromParcel(Parcel in) {
                return new DownloadRequest(in);
            }

            @Override
            public DownloadRequest[] newArray(int size) {
                return new DownloadRequest[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor: the id first,
            // then the path.
            dest.writeLong(this.id);
            dest.writeString(this.path);
        }
    }
}
