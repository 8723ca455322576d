/*
 * Drives the running app under Robolectric to check bookmarking, the bookmarks list and sharing,
 * then calls DataManager, BookmarksTable and ShareUtils directly to check the table and the share
 * texts. UI steps find their target by visible text in the current content fragment or in the side
 * sheet, work the toolbar menu by item id, and read each share from the activity started last.
 * Every UI test calls startApp first, because the helpers reach the screen through the inherited
 * activity field. Bookmarks go through the DataManager singleton, so a state saved in one step is
 * what the list and menu items show in the next.
 */
package de.telsalix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import de.telsalix.db.DataManager;
import de.telsalix.db.entity.BookmarkEntity;
import de.telsalix.db.table.BookmarksTable;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.BookmarkableItem.BookmarkTypes;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.ui.fragment.BookmarksFragment;
import de.telsalix.ui.fragment.BrowserFragment;
import de.telsalix.ui.fragment.JobDetailsFragment;
import de.telsalix.ui.fragment.PrintArticleFragment;
import de.telsalix.ui.widget.StickyHeaderRecyclerView;
import de.telsalix.utils.ShareUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** J14 bookmark toggle, J15 bookmarks list, J16 share; the bookmark table's rules and the share texts. */
public class BookmarksTest extends AppTest {
    /**
     * Expected links are built on this local server address, for example BASE + "/job/1.htm" for
     * the job bookmark and its share line.
     */
    static final String BASE = "http://127.0.0.1:" + PORT;
    /**
     * Exact row titles the app's content shows; tap() and check() find rows by these strings, so
     * they must match the displayed text. WEB is the external link handed to the article's web
     * view client.
     */
    static final String NEWS = "Parliament passes hospital reform", PRINT = "The hospital reform explained",
            JOB = "Senior physician cardiology (m/f/d)", WEB = "https://example.org/sources/news-101";

    @Test
    public void bookmarkMenuItemTogglesOnArticlePrintArticleJobAndBrowser() {
        startApp();
        tap(NEWS);
        waitFor(() -> content() instanceof ArticlesFragment);
        assertToggles(R.id.action_bookmarks, "news-101", BookmarkTypes.NEWS_ARTICLE);

        WebView web = content().requireView().findViewById(R.id.news_article_webview);
        // Calling the client directly stands in for the article page following an external link,
        // which is what replaces the content with BrowserFragment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB);
        waitFor(() -> content() instanceof BrowserFragment);
        assertToggles(R.id.action_bookmarks, WEB, BookmarkTypes.EXTERNAL_URL);

        openPrintArticle();
        assertToggles(R.id.action_bookmarks, "appprint-2026-12-1", BookmarkTypes.PRINT_ARTICLE);

        openJob();
        assertToggles(R.id.favorite, "job-1", BookmarkTypes.JOB_ITEM);
    }

    @Test
    public void bookmarksListGroupsByTypeSelectsSharesDeletesAndOpensByType() {
        startApp();
        // the web page is bookmarked through the app's own path: an external link in an article
        tap(NEWS);
        waitFor(() -> content() instanceof ArticlesFragment);
        WebView web = content().requireView().findViewById(R.id.news_article_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB);
        // The menu item appears only after the new fragment has built its menu, so waiting for the
        // fragment alone is not enough before menuTap.
        waitFor(() -> content() instanceof BrowserFragment && menu().findItem(R.id.action_bookmarks) != null);
        menuTap(R.id.action_bookmarks);
        DataManager dm = DataManager.getInstance();
        dm.saveBookmark(bookmark("job-1", BookmarkTypes.JOB_ITEM, JOB, BASE + "/job/1.htm"));
        dm.saveBookmark(bookmark("news-101", BookmarkTypes.NEWS_ARTICLE, NEWS, BASE + "/news/101.htm"));
        BookmarkEntity print = bookmark("appprint-2026-12-1", BookmarkTypes.PRINT_ARTICLE, PRINT, BASE + "/print/2026/12/1.html?app=1");
        // A print bookmark's description fills its subtitle row, shown below as the fixed date, a
        // bullet, then this text.
        print.description = "Issue 12/2026";
        dm.saveBookmark(print);
        dm.saveBookmark(bookmark("news-201", BookmarkTypes.NEWS_ARTICLE, "Antibiotic resistance keeps rising", BASE + "/news/201.htm"));
        drawer("Bookmarks");
        RecyclerView list = content().requireView().findViewById(R.id.recycler);
        // Rows come grouped by type with a header per group: news, jobs, print, web. Job subtitles
        // show pubDate and city, which bookmark() sets only for jobs. The print subtitle comes
        // before its title, and the web row has no subtitle.
        assertEquals(Arrays.asList("News articles", NEWS, "Antibiotic resistance keeps rising", "Jobs", JOB, "04.12.2026 \u2022 10115 Berlin",
                "Print articles", "04.12.2026 \u2022 Issue 12/2026", PRINT, "Web pages", WEB), texts(list));
        // the last row is pinned under the last header
        assertEquals(7, ((StickyHeaderRecyclerView) list).getStickyHeaderPositionForItem(8));

        // a tap opens the item by its type; an opened bookmark shows as bookmarked
        tap(NEWS);
        waitFor(() -> content() instanceof ArticlesFragment);
        // An article opened from the list pages through the news bookmarks, two here.
        assertEquals(2, ((ViewPager) content().requireView().findViewById(R.id.articles_pager)).getAdapter().getCount());
        back();
        tap(JOB);
        waitFor(() -> content() instanceof JobDetailsFragment && menu().findItem(R.id.favorite) != null);
        assertTrue(menu().findItem(R.id.favorite).isChecked());
        back();
        tap(PRINT);
        waitFor(() -> content() instanceof PrintArticleFragment);
        back();
        tap(WEB);
        waitFor(() -> content() instanceof BrowserFragment);
        assertEquals(WEB, shadowOf((WebView) content().requireView().findViewById(R.id.fragment_browser_web_content)).getLastLoadedUrl());
        back();

        // Outside selection mode only select and select-all show; entering it leaves only clear
        // until a row is checked.
        assertEquals(Arrays.asList(R.id.action_select, R.id.action_select_all), visibleItems());
        menuTap(R.id.action_select);
        assertEquals(Arrays.asList(R.id.action_clear), visibleItems());
        check(WEB);
        assertEquals(Arrays.asList(R.id.action_share, R.id.action_delete, R.id.action_clear), visibleItems());
        menuTap(R.id.action_share);
        // Each shared item is "title: link" plus a blank line; the web bookmark's title is its
        // URL.
        assertEquals(WEB + ": " + WEB + "\n\n", lastShare().getStringExtra(Intent.EXTRA_TEXT));
        check(JOB);
        check(PRINT);
        menuTap(R.id.action_share);
        Intent shared = lastShare();
        // With mixed types the subject is the plain prefix with an empty title. The text follows
        // the order the rows were checked (web, job, print), not the list order.
        assertEquals("Telsalix: ", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(WEB + ": " + WEB + "\n\n" + JOB + ": " + BASE + "/job/1.htm\n\n" + PRINT + ": " + BASE + "/print/2026/12/1.html?app=1\n\n",
                shared.getStringExtra(Intent.EXTRA_TEXT));
        // Unchecking the web row leaves job and print selected, so the delete removes both
        // together with their now empty group headers.
        check(WEB);
        menuTap(R.id.action_delete);
        assertEquals(Arrays.asList("News articles", NEWS, "Antibiotic resistance keeps rising", "Web pages", WEB), texts(list));
        assertFalse(dm.isBookmarkExists("job-1") || dm.isBookmarkExists("appprint-2026-12-1"));
        menuTap(R.id.action_clear);
        assertEquals(View.GONE, rowOf(NEWS).findViewById(R.id.checkbox).getVisibility());

        // Select-all checks every row, so the following delete empties the table. The screen then
        // shows only the empty text and hides every menu item.
        menuTap(R.id.action_select_all);
        assertTrue(((CheckBox) rowOf(WEB).findViewById(R.id.checkbox)).isChecked());
        menuTap(R.id.action_delete);
        assertEquals(Arrays.asList("No bookmarks yet."), texts(content().requireView()));
        assertTrue(dm.getBookmarks().isEmpty());
        assertEquals(Arrays.asList(), visibleItems());
    }

    @Test
    public void shareSendsTitleAndLinkFromArticlePrintArticleAndJob() {
        startApp();
        tap(NEWS);
        waitFor(() -> content() instanceof ArticlesFragment && menu().findItem(R.id.action_share) != null);
        assertShared(R.id.action_share, "Telsalix: " + NEWS, BASE + "/news/101.htm");

        // a print article from a search hit (the print issue's own rows carry no share link, see the report)
        drawer("Print");
        menuTap(R.id.search);
        EditText input = content().requireView().findViewById(R.id.search);
        input.setText("hospital reform");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap(PRINT);
        waitFor(() -> content() instanceof PrintArticleFragment && menu().findItem(R.id.action_share) != null);
        waitFor(() -> content().requireView().findViewById(R.id.progress).getVisibility() == View.GONE);
        assertShared(R.id.action_share, "Telsalix: " + PRINT, BASE + "/print/2026/12/1.html?app=1");

        openJob();
        waitFor(() -> menu().findItem(R.id.share) != null);
        assertShared(R.id.share, "Telsalix job offer: " + JOB,
                "Telsalix job offer: " + JOB + "\nOur cardiology team is looking for a senior physician.\n" + BASE + "/job/1.htm");
    }

    @Test
    public void bookmarkTableSavesReadsBackFindsAndDeletes() {
        startApp();
        DataManager dm = DataManager.getInstance();
        BookmarkEntity job = bookmark("job-1", BookmarkTypes.JOB_ITEM, JOB, BASE + "/job/1.htm");
        job.description = "d";
        job.imagePath = "i";
        job.email = "e";
        job.homepage = "h";
        job.categoryId = 7;
        job.category = "c";
        job.pubDate = "p";
        job.issue = "s";
        job.isTopJob = true;
        job.workplace = "w";
        job.function = "f";
        job.shareUrl = "u";
        assertTrue(dm.saveBookmark(job));
        // An apostrophe in the id checks that lookups and deletes by id still match this row.
        assertTrue(dm.saveBookmark(bookmark("it's", BookmarkTypes.EXTERNAL_URL, "quote", "q")));
        assertTrue(dm.saveBookmark(bookmark("news-101", BookmarkTypes.NEWS_ARTICLE, NEWS, "n")));

        List<BookmarkEntity> all = dm.getBookmarks();
        // Index 0 is the job because it was saved first and comes back first; its city comes from
        // bookmark().
        BookmarkEntity back = all.get(0);
        assertEquals(Arrays.asList("job-1", BookmarkTypes.JOB_ITEM, JOB, "d", "i", "e", BASE + "/job/1.htm", "h", 7L, "c", "p",
                        "10115 Berlin", "s", true, "w", "f", "u"),
                Arrays.asList(back.itemId, back.bookmarkType, back.title, back.description, back.imagePath, back.email, back.url,
                        back.homepage, back.categoryId, back.category, back.pubDate, back.city, back.issue, back.isTopJob,
                        back.workplace, back.function, back.shareUrl));
        // typeComparator orders news before jobs before external URLs, whatever the save order.
        all.sort(BookmarkableItem.typeComparator);
        assertEquals(Arrays.asList("news-101", "job-1", "it's"), all.stream().map(b -> b.itemId).collect(Collectors.toList()));

        assertTrue(dm.isBookmarkExists("it's"));
        assertFalse(dm.isBookmarkExists("job-2"));
        // deleteBookmark returns the number of rows removed: 1 the first time, 0 for the same id
        // again.
        assertEquals(1, dm.deleteBookmark("it's"));
        assertEquals(0, dm.deleteBookmark("it's"));
        assertFalse(dm.isBookmarkExists("it's"));
        assertEquals(2, dm.getBookmarks().size());
    }

    @Test
    public void upgradeFromVersion8GivesTheTableEveryColumn() {
        // A null path gives an in-memory database that is dropped when closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, item_id TEXT, type TEXT, title TEXT)");
        BookmarksTable.onUpgrade(db, 8, 11);
        try (Cursor c = db.query(BookmarksTable.TABLE_NAME, BookmarksTable.COLUMNS_ALL, null, null, null, null, null)) {
            assertEquals(BookmarksTable.COLUMNS_ALL.length, c.getColumnCount());
        }
    }

    @Test
    public void shareTextsUsePlainTitlesAndFallBackToTheItemsPage() {
        startApp();
        // HTML in the title is stripped and entities decoded for the subject. With an empty url
        // and shareUrl, the text falls back to the item's page, derived here from the id news-101.
        ShareUtils.shareItem(activity, bookmark("news-101", BookmarkTypes.NEWS_ARTICLE, "A <b>bold</b> &amp; plain", ""));
        Intent shared = lastShare();
        assertEquals("Telsalix: A bold & plain", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(BASE + "/news/101.htm", shared.getStringExtra(Intent.EXTRA_TEXT));

        ShareUtils.shareItems(activity, Arrays.asList(bookmark("job-1", BookmarkTypes.JOB_ITEM, JOB, BASE + "/job/1.htm"),
                bookmark("job-2", BookmarkTypes.JOB_ITEM, "Assistant", BASE + "/job/2.htm")));
        shared = lastShare();
        // A list made only of jobs uses the job-offer subject prefix; the mixed list in the other
        // test used the general one.
        assertEquals("Telsalix job offer: ", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(JOB + ": " + BASE + "/job/1.htm\n\nAssistant: " + BASE + "/job/2.htm\n\n", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds a minimal bookmark with shareUrl equal to url and a fixed pubDate. Only jobs get a
     * city, which is why only job rows show "date • city".
     */
    private static BookmarkEntity bookmark(String id, BookmarkTypes type, String title, String url) {
        BookmarkEntity b = new BookmarkEntity();
        b.itemId = id;
        b.bookmarkType = type;
        b.title = title;
        b.url = url;
        b.shareUrl = url;
        b.pubDate = "04.12.2026";
        if (type == BookmarkTypes.JOB_ITEM) {
            b.city = "10115 Berlin";
        }
        return b;
    }

    private void openPrintArticle() {
        drawer("Print");
        tap("Issue 12/2026");
        tap(PRINT);
        waitFor(() -> content() instanceof PrintArticleFragment);
    }

    private void openJob() {
        drawer("Jobs");
        tap("Show jobs");
        tap(JOB);
        waitFor(() -> content() instanceof JobDetailsFragment);
    }

    /** The menu item shows the bookmark state; tapping it adds the item, tapping again removes it. */
    private void assertToggles(int itemId, String bookmarkId, BookmarkTypes type) {
        waitFor(() -> menu().findItem(itemId) != null);
        DataManager dm = DataManager.getInstance();
        assertFalse(menu().findItem(itemId).isChecked());
        menuTap(itemId);
        assertTrue(menu().findItem(itemId).isChecked());
        assertEquals(type, dm.getBookmarks().stream().filter(b -> b.itemId.equals(bookmarkId)).findFirst().get().bookmarkType);
        menuTap(itemId);
        assertFalse(menu().findItem(itemId).isChecked());
        assertFalse(dm.isBookmarkExists(bookmarkId));
    }

    private void assertShared(int itemId, String subject, String text) {
        menuTap(itemId);
        Intent intent = lastShare();
        assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The text/plain send intent last started, taken out of the chooser when there is one. */
    private Intent lastShare() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The app may wrap the send intent in a chooser; either way the inner send intent is what
        // gets checked.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        return intent;
    }

    /** Waits until the content shows the text (lists laid out), then taps it. */
    private void tap(String text) {
        waitFor(() -> texts(content().requireView()).contains(text));
        click(content().requireView(), text);
    }

    private void check(String title) {
        // Idling lets the click's selection change update the menu before visibleItems reads it.
        rowOf(title).findViewById(R.id.checkbox).performClick();
        idle();
    }

    /**
     * Returns the whole row view holding the title, which must sit inside a RecyclerView; it
     * climbs parents until the next parent is the list.
     */
    private View rowOf(String title) {
        View root = content().requireView();
        texts(root);
        View view = find(root, title);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private List<Integer> visibleItems() {
        // Runs pending work first so menu visibility reflects the last selection change.
        idle();
        Menu menu = menu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    private void back() {
        activity.onBackPressed();
        idle();
        // Every opened item must return to the list, since the next tap looks its row up there.
        assertTrue(content() instanceof BookmarksFragment);
    }

    private void menuTap(int itemId) {
        // Runs the item's action as a tap would, without a toolbar view click.
        menu().performIdentifierAction(itemId, 0);
        idle();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void drawer(String entry) {
        // Clicks the side sheet entry directly, without opening the drawer first.
        click(activity.findViewById(R.id.sidesheet_recycler), entry);
    }
}
