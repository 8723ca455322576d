/*
 * Shows one job listing passed in through the fragment arguments. onViewCreated swaps the
 * placeholder mItem for the parcelable item and fills the title, the top-job marker, a colored
 * five-part description and the website and email buttons. It then loads the job's url in a
 * WebView that sends every further link to an external app. The options menu bookmarks the item
 * through BookmarkUtils and DataManager, or shares it as plain text. mItem is shared by the click
 * listeners, lifecycle logging and menu handlers, so anything that runs before the arguments are
 * read sees only the empty placeholder.
 */
package de.telsalix.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.telsalix.R;
import de.telsalix.db.DataManager;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.server.response.JobsSearchItem;
import de.telsalix.utils.BookmarkUtils;
import de.telsalix.utils.DateUtils;
import de.telsalix.utils.Utils;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class JobDetailsFragment extends BaseFragment {

    /**
     * Bundle key that newInstance writes the job under and onViewCreated reads it back from.
     */
    private static final String EXTRA_BOOKMARKABLE_ITEM = "EXTRA_BOOKMARKABLE_ITEM";

    /**
     * Placeholder so the listeners, onStart, onResume and the menu code have an object to read
     * before or without arguments; onViewCreated replaces it when the arguments hold an item.
     */
    private JobsSearchItem mItem = new JobsSearchItem();

    /**
     * Opens the normalized homepage in whatever app handles ACTION_VIEW; the button is only shown
     * when the homepage is non-empty.
     */
    private View.OnClickListener mWebClickListener = view -> {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(Utils.normalizeUrl(mItem.homepage))));
    };

    /**
     * The message/rfc822 type limits the chooser to email apps, and EXTRA_EMAIL must be a String
     * array even for one address; if no app can take the intent, a toast replaces the
     * ActivityNotFoundException.
     */
    private View.OnClickListener mEmailClickListener = view -> {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mItem.email });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mItem.title);
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.jobs_details_choose_email)));
        } catch (ActivityNotFoundException e) {
            // cannot send email for some reason
            Toast.makeText(getSupportActivity(), R.string.jobs_details_no_email_client, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The drawer is always disabled, and the title is set only when withTitle is true. It joins
     * two strings with an en dash, so "Jobs" and "Details" give "Jobs – Details". The ARGS_ keys
     * are plain strings that must match whatever reads them.
     */
    public static JobDetailsFragment newInstance(Context context, JobsSearchItem item, boolean withTitle) {
        JobDetailsFragment fragment = new JobDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARGS_IS_DRAWER_ENABLED", false);
        if (withTitle) {
            args.putString("ARGS_TITLE", String.format("%s \u2013 %s", context.getString(R.string.common_jobs), context.getString(R.string.jobs_details)));
        }
        args.putParcelable(EXTRA_BOOKMARKABLE_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed, or onCreateOptionsMenu and onOptionsItemSelected are never called.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        WebView webView = view.findViewById(R.id.activity_jobs_item_web);
        // Overview mode together with a wide viewport makes the page fit the screen width, and the
        // built-in zoom lets the user enlarge it.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Both overloads hand the URL to processUri and return true, so the WebView never follows
        // a link itself; only the initial loadUrl renders inside it. The String overload serves
        // older platforms and the request overload newer ones.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                processUri(Uri.parse(url));
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                processUri(request.getUrl());
                return true;
            }

            private void processUri(Uri uri) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                // resolveActivity checks that some app can handle the URI, so a toast is shown
                // instead of startActivity throwing.
                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(requireContext(), "An appropriate external app is not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView titleView = view.findViewById(R.id.title);
        View topjobView = view.findViewById(R.id.topjob);
        TextView descriptionView = view.findViewById(R.id.description);
        View websiteView = view.findViewById(R.id.website);
        View emailView = view.findViewById(R.id.email);

        Bundle args = getArguments();
        if (args != null) {
            // Replaces the placeholder item. If the parcelable is absent, the placeholder stays and
            // the views keep their layout defaults.
            JobsSearchItem item = args.getParcelable(EXTRA_BOOKMARKABLE_ITEM);
            if (item != null) {
                mItem = item;
                titleView.setText(mItem.title);
                topjobView.setVisibility(mItem.isTopJob ? View.VISIBLE : View.GONE);

                // The description is five label/value pairs in a fixed order: date, city,
                // workplace, function, advertiser. Each label is colored blue_medium and each
                // value stays uncolored.
                String descDatePart = getString(R.string.jobs_details_description_date);
                String descCityPart = getString(R.string.jobs_details_description_city);
                String descWorkplacePart = getString(R.string.jobs_details_description_workplace);
                String descFunctionPart = getString(R.string.jobs_details_description_function);
                String descAdvertiserPart = getString(R.string.jobs_details_description_advertiser);

                SpannableStringBuilder ssbDescription = new SpannableStringBuilder();

                ssbDescription.append(descDatePart);
                // The first label starts at offset 0. Later spans run from length minus label
                // length to length, because the label was just appended; if the builder is 20
                // chars long and the city label has 6, the span covers 20 to 26.
                ssbDescription.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_medium)),
                        0, descDatePart.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // With SPAN_INCLUSIVE_EXCLUSIVE, text appended at the span's end falls outside it,
                // so this value is not colored.
                ssbDescription.append(DateUtils.getDateValueForUI(mItem.pubDate));

                ssbDescription.append(descCityPart);
                ssbDescription.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_medium)),
                        ssbDescription.length() - descCityPart.length(), ssbDescription.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssbDescription.append(mItem.city);

                ssbDescription.append(descWorkplacePart);
                ssbDescription.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_medium)),
                        ssbDescription.length() - descWorkplacePart.length(), ssbDescription.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssbDescription.append(mItem.workplace);

                ssbDescription.append(descFunctionPart);
                ssbDescription.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_medium)),
                        ssbDescription.length() - descFunctionPart.length(), ssbDescription.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssbDescription.append(mItem.function);

                ssbDescription.append(descAdvertiserPart);
                ssbDescription.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_medium)),
                        ssbDescription.length() - descAdvertiserPart.length(), ssbDescription.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssbDescription.append(mItem.issue);

                descriptionView.setText(ssbDescription);
                // Empty fields hide their buttons; the listeners are attached regardless but can
                // only fire while the button is visible.
                websiteView.setVisibility(mItem.homepage.isEmpty() ? View.GONE : View.VISIBLE);
                websiteView.setOnClickListener(mWebClickListener);
                emailView.setVisibility(mItem.email.isEmpty() ? View.GONE : View.VISIBLE);
                emailView.setOnClickListener(mEmailClickListener);
                webView.loadUrl(mItem.url);
            }
        } else {
            // Reached only when there are no arguments at all; mItem stays the placeholder and the
            // views keep their layout defaults.
            Toast.makeText(getSupportActivity(), "This job item has no url or content", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hide logo, as job details fragment does not have drawer
        getActionBarController().setLogoVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the bookmark button only when DataManager has no bookmark for this itemId; when
        // one exists, the button is left as it is rather than hidden.
        if (!DataManager.getInstance().isBookmarkExists(mItem.itemId)) {
            getActionBarController().setBookmarkButtonVisible(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The id is appended with no separator, so itemId 42 is logged as "Job item id42".
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Jobs", "Job item id" + mItem.itemId);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.job_details, menu);
        MenuItem item = menu.findItem(R.id.favorite);
        // BookmarkUtils sets the favorite item's state from DataManager for the current mItem.
        BookmarkUtils.setupBookmarkMenuItem(DataManager.getInstance(), item, mItem);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorite:
                // Tags the item as a job before it is stored, so the bookmark is filed with the
                // right type.
                mItem.bookmarkType = BookmarkableItem.BookmarkTypes.JOB_ITEM;
                BookmarkUtils.processBookmarkMenuItemAction(DataManager.getInstance(), requireActivity(), mItem);
                return true;
            case R.id.share:
                String subject = getString(R.string.common_share_subject_jobs, mItem.title);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The shared text is the subject, the description and the share URL on three
                // lines; it is sent straight to startActivity without a chooser.
                share.putExtra(Intent.EXTRA_TEXT, subject + "\n" + mItem.description + "\n" + mItem.shareUrl);
                share.setType("text/plain");
                startActivity(share);
                return true;
        }
        // Other ids are not handled here, so returning false lets other menu handlers process
        // them.
        return false;
    }

}
