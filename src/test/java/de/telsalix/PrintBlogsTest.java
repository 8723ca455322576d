/*
 * Robolectric tests drive the app through the side-sheet drawer into the print and blog screens,
 * check list layout, navigation and the URLs the WebView loads, then play a PDF download through
 * to the viewer intent. The tests and helpers share the activity that AppTest provides. drawer
 * opens the side sheet, list finds the current fragment's recycler, and tapDuringUpdate checks
 * that a tap made while an adapter change is pending does nothing. For the PDF, download captures
 * the request the app enqueues, and complete writes the file and sends the completion broadcast
 * the app listens for. The last test checks the DataUtils rules and the adapter's view types
 * without the screens.
 */
package de.telsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import de.telsalix.adapter.blogs.BlogsArticlesAdapter;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.ui.fragment.BlogFragment;
import de.telsalix.ui.fragment.BlogsHomeFragment;
import de.telsalix.ui.fragment.PrintArticleFragment;
import de.telsalix.ui.fragment.PrintHomeFragment;
import de.telsalix.ui.fragment.PrintMagazineFragment;
import de.telsalix.utils.DataUtils;

/** J22 print and J23 blogs against the stand-in server, and the rules they rest on. */
public class PrintBlogsTest extends AppTest {
    /**
     * Every expected URL is built from this property, so the test run has to set it to the address
     * the app's Server uses.
     */
    private static final String SERVER = System.getProperty("telsalix.server");

    @Test
    public void printIssueArticleAndPdf() throws Exception {
        startApp();
        drawer("Print");
        waitForText("Issue 12/2026");
        // Both taps land while an update is pending and are dropped, which the following check
        // proves by finding the app still on the print home screen.
        tapDuringUpdate("Issue 12/2026");
        tapDuringUpdate("11/2026");
        assertTrue(content() instanceof PrintHomeFragment);
        // the current issue as a wide card first, then the archive under its pinned header, in cells
        assertEquals(Arrays.asList("Issue 12/2026", "Archiv", "11/2026", "10/2026"), texts(content().requireView())
                .stream().filter(t -> t.matches("Issue.*|Archiv|\\d+/\\d+")).collect(Collectors.toList()));
        GridLayoutManager grid = (GridLayoutManager) list().getLayoutManager();
        // Positions 0 and 1 are the current-issue card and the Archiv header, which take the full
        // row; position 2 is the first archive cell and takes one span.
        assertEquals(grid.getSpanCount(), grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(grid.getSpanCount(), grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));

        click(content().requireView(), "Issue 12/2026");
        waitForText("The hospital reform explained");
        assertTrue(content() instanceof PrintMagazineFragment);
        assertTrue(texts(content().requireView()).containsAll(
                Arrays.asList("POLITICS", "MEDICINE", "Early detection of cancer")));
        // This tap on an article row is dropped too, so the magazine screen stays.
        tapDuringUpdate("The hospital reform explained");
        assertTrue(content() instanceof PrintMagazineFragment);

        click(content().requireView(), "The hospital reform explained");
        WebView web = content().requireView().findViewById(R.id.fragment_print_item_web_content);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL is the print path of the article with the app=1 query added.
        assertEquals(SERVER + "/print/2026/12/1.html?app=1", page);

        // the PDF link of the page goes to the DownloadManager
        Matcher link = Pattern.compile("href=\"([^\"]+\\.pdf)\"").matcher(read(page));
        assertTrue(link.find());
        String pdf = link.group(1);
        DownloadManager.Request request = download(web, pdf);
        assertEquals(pdf, shadowOf(request).getUri().toString());
        // The request carries the article title as its title and the issue name as its
        // description.
        assertEquals("The hospital reform explained", shadowOf(request).getTitle().toString());
        assertEquals("Issue 12/2026", shadowOf(request).getDescription().toString());

        // once the download completes, the PDF is opened through the FileProvider
        File file = complete(request, pdf);
        // This is the intent started in reaction to the completion broadcast sent by complete.
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://de.telsalix.file_provider/prints/" + file.getName(), view.getData().toString());

        // with no PDF viewer on the device, the message instead
        shadowOf(activity.getApplication()).checkActivities(true);
        // A fresh download gets a new request id, and the completion is matched to it in the same
        // way as before.
        complete(download(web, pdf), pdf);
        assertEquals("No app found to open this file.", ShadowToast.getTextOfLatestToast());
    }

    /** A print article opened without its details (as from search or a scanned code) fetches them first. */
    @Test
    public void printArticleFetchesMissingDetails() {
        startApp();
        BookmarkableItem bare = new BookmarkableItem();
        // Only the id is set, and its parts give the page: appprint-2026-11-2 becomes
        // /print/2026/11/2.html.
        bare.itemId = "appprint-2026-11-2";
        activity.showFragment(PrintArticleFragment.getInstance(bare), true);
        PrintArticleFragment fragment = (PrintArticleFragment) content();
        WebView web = fragment.requireView().findViewById(R.id.fragment_print_item_web_content);
        // Loading waits for the asynchronous fetch of the details, so the test polls until a URL
        // appears.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(SERVER + "/print/2026/11/2.html?app=1", shadowOf(web).getLastLoadedUrl());
        // The fetched details are written back into the fragment's own arguments, where title and
        // issue can be read.
        BookmarkableItem item = fragment.requireArguments().getParcelable("EXTRA_BOOKMARKABLE_ITEM");
        assertEquals("Sleep research update", item.title);
        assertEquals("Issue 11/2026", item.description);

        // an issue screen given no issue leaves with its toast
        activity.showFragment(PrintMagazineFragment.getInstance(activity, null, null), true);
        idle();
        assertEquals("Invalid print item.", ShadowToast.getTextOfLatestToast());
        // The magazine screen removes itself, so the article screen shown before it is the content
        // again.
        assertTrue(content() instanceof PrintArticleFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, so the long description is cut at 4 lines
    public void blogsBlogAndArticle() {
        startApp();
        drawer("Blogs");
        waitForText("Clinic Notes");
        assertTrue(texts(content().requireView()).contains("Practice Diary"));
        tapDuringUpdate("Clinic Notes");
        assertTrue(content() instanceof BlogsHomeFragment);

        click(content().requireView(), "Clinic Notes");
        waitForText("Night shift, full moon");
        assertTrue(content() instanceof BlogFragment);
        List<String> texts = texts(content().requireView());
        // The rows come in order: the blog description, its More button, then the first article.
        assertTrue(texts.get(0).startsWith("An emergency physician on nights"));
        assertEquals(Arrays.asList("More", "Night shift, full moon"), texts.subList(1, 3));
        assertTrue(texts.contains("The art of the handover"));
        TextView description = content().requireView().findViewById(R.id.blog_description_text);
        // The description starts cut to 4 lines, and taps dropped during updates leave it that
        // way; only a real click on More lifts the limit.
        assertEquals(4, description.getMaxLines());
        tapDuringUpdate("More");
        tapDuringUpdate("Night shift, full moon");
        assertEquals(4, description.getMaxLines());
        click(content().requireView(), "More");
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());

        click(content().requireView(), "Night shift, full moon");
        assertTrue(content() instanceof ArticlesFragment);
        waitForText("Night shift, full moon");
        // Back from the article returns to the blog, whose list shows the same article again.
        activity.onBackPressed();
        waitForText("Night shift, full moon");

        // the description row rebound from a short text to a long one offers "More" again
        RSSItem blog = item("", null);
        blog.imagePath = "";
        blog.description = "Short.";
        BlogsArticlesAdapter adapter = (BlogsArticlesAdapter) list().getAdapter();
        adapter.setItems(Collections.singletonList(blog), null);
        // Reading the texts and idling lets the row bind and lets posted work run before the check
        // for More is made.
        texts(list());
        idle();
        assertFalse(texts(list()).contains("More"));
        // Two hundred words run well past 4 lines at this width, so the same row rebound now needs
        // More.
        blog.description = String.join(" ", Collections.nCopies(200, "word"));
        adapter.setItems(Collections.singletonList(blog), null);
        texts(list());
        idle();
        assertTrue(texts(list()).contains("More"));
    }

    @Test
    @Config(qualifiers = "w480dp-mdpi")
    public void gridSpansFollowScreenWidth() {
        startApp();
        drawer("Print"); // 480 px / 120 px cells
        assertEquals(4, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        drawer("Blogs"); // 480 px / 160 px cells
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
    }

    @Test
    public void printAndBlogRules() {
        // current issues first, each group in its order
        List<RSSItem> issues = new ArrayList<>(Arrays.asList(item("a", "ARCHIV"), item("b", "AKTUELL"),
                item("c", "ARCHIV"), item("d", "aktuell")));
        // AKTUELL matches regardless of case, and order within each group is kept, so b, d come
        // first and then a, c.
        DataUtils.sortHighlightedOnTop(issues);
        assertEquals("b d a c", ids(issues));

        // the print page of an article id
        assertEquals(SERVER + "/print/2026/10/2.html?app=1", Server.getPrintWebItemUrl("appprint-2026-10-2"));

        // the blog description (no id) is split off the articles; the adapter shows it as its own row
        RSSFeed feed = new RSSFeed();
        feed.items = new ArrayList<>(Arrays.asList(item("", null), item("blog-1", null), item("blog-2", null)));
        BlogsArticlesAdapter adapter = new BlogsArticlesAdapter(RuntimeEnvironment.getApplication(), a -> { });
        adapter.setItems(feed.items, null);
        // The description row has its own view type and the two articles share one.
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));
        assertEquals(adapter.getItemViewType(1), adapter.getItemViewType(2));
        RSSItem description = feed.items.get(0);
        // The call hands back the very object it removed from the feed's items.
        assertSame(description, DataUtils.excludeBlogDescriptionItem(feed));
        assertEquals("blog-1 blog-2", ids(feed.items));
        // With no id-less item left, a second call finds nothing and returns null.
        assertNull(DataUtils.excludeBlogDescriptionItem(feed));
    }

    private static RSSItem item(String id, String type) {
        RSSItem item = new RSSItem();
        item.itemId = id;
        item.type = type;
        return item;
    }

    /**
     * Ids are joined with single spaces, so comparing against a short string checks both content
     * and order.
     */
    private static String ids(List<RSSItem> items) {
        return String.join(" ", items.stream().map(i -> i.itemId).toArray(String[]::new));
    }

    private void drawer(String entry) {
        // The home menu item opens the side sheet, and the entry is then clicked by its text in
        // the sheet's recycler.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        click(activity.findViewById(R.id.sidesheet_recycler), entry);
    }

    private RecyclerView list() {
        return content().requireView().findViewById(R.id.recycler);
    }

    /** Taps the row while the list's update is pending, before the next layout: the tap is dropped. */
    private void tapDuringUpdate(String text) {
        RecyclerView list = list();
        // Reading the texts first makes sure the rows are shown, so the tap hits a row that is on
        // screen but stale.
        texts(list);
        list.getAdapter().notifyDataSetChanged();
        clickAsShown(list, text);
    }

    private void waitForText(String text) {
        // getView is checked first because the fragment's view may not exist yet, and requireView
        // would throw.
        waitFor(() -> content().getView() != null && texts(content().requireView()).contains(text));
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The body is decoded as UTF-8 so that the regex sees the link text as written.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Taps the PDF link in the page (with the storage permission granted) and returns the enqueued request. */
    private DownloadManager.Request download(WebView web, String pdf) {
        // With the permission already granted, the app enqueues the download instead of asking for
        // the permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // on a device the public Download folder lies in the external storage the FileProvider's root names
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // A true result means the app took over the link rather than letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1); // the shadow counts ids from 0
    }

    /** Does the DownloadManager's part: stores the file where the request names it, then reports the id. */
    private File complete(DownloadManager.Request request, String pdf) throws Exception {
        // The file goes to the destination named in the app's own request, which is where the
        // later content URI points.
        File file = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(pdf).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The id in the broadcast is the one the app got back when it enqueued the request, so the
        // app can recognise the download as its own.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // Idling lets the app's receiver run and start the viewer or show the toast before the
        // test checks.
        idle();
        return file;
    }
}
