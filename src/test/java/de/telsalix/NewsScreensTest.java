/*
 * Runs the news screens of the running app from the drawer and the home list, checking order of
 * sections and rows, the arguments each tap passes to the next fragment, and pinned headers.
 * Direct checks cover RSSParser, the day grouping of the period adapter, theme letter filters,
 * TopCropTransformation and sticky header positions. Drawer slides, layouts and pinned headers
 * need looper time and a drawn window, so UI steps call settle(), which advances the main looper
 * and draws the decor view. Screens are awaited by fragment class and loaded views by a text they
 * must contain.
 */
package de.telsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import de.telsalix.adapter.news.NewsByPeriodRecyclerAdapter;
import de.telsalix.adapter.news.home.NewsHomeRecyclerAdapter;
import de.telsalix.adapter.news.themes.ThemesAdapter;
import de.telsalix.domain.*;
import de.telsalix.server.parser.RSSParser;
import de.telsalix.ui.fragment.*;
import de.telsalix.ui.fragment.jobs.JobsSearchFragment;
import de.telsalix.ui.fragment.news.*;
import de.telsalix.ui.appearance.TopCropTransformation;
import de.telsalix.ui.widget.StickyHeaderRecyclerView;

/** The news screens J1-J10 from MainActivity against the stand-in's data, and the rules they rest on. */
public class NewsScreensTest extends AppTest {

    @Test
    public void j1DrawerOpensEveryScreen() {
        startApp();
        // The QR scanner entry opens its fragment only with the camera permission granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Object[] entries = {"Jobs", JobsSearchFragment.class, "Themes", ThemesFragment.class, "Categories",
                NewsByCategoryFragment.class, "Last 7 days", NewsByPeriodFragment.class, "Five questions",
                FiveQuestionsFragment.class, "Pro & contra", ProContraFragment.class, "Most read", MostReadFragment.class,
                "Top news", NewsHomeFragment.class, "Print", PrintHomeFragment.class, "Blogs", BlogsHomeFragment.class,
                "Bookmarks", BookmarksFragment.class, "QR scanner", QrCodeScannerFragment.class,
                "Privacy", WebViewFragment.class, "About", AboutFragment.class};
        for (int i = 0; i < entries.length; i += 2) {
            drawer((String) entries[i]);
            // The entry label is the assertion message, so a failure names the entry that opened
            // the wrong screen.
            assertEquals((String) entries[i], entries[i + 1], content().getClass());
        }
        drawer("Login");
        // Login is looked up by its tag rather than as content.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG) instanceof LoginFragment);

        drawer(null);
        RecyclerView menu = activity.findViewById(R.id.sidesheet_recycler);
        click(menu, "News");
        // The first tap collapses the expanded News group, hiding its children such as "Most
        // read"; the second tap shows them again.
        settle();
        assertFalse(texts(menu).contains("Most read"));
        click(menu, "News");
        settle();
        assertTrue(texts(menu).containsAll(Arrays.asList("Top news", "Themes", "Most read", "Print")));
        activity.findViewById(R.id.sidesheet_logo).performClick();
        settle();
        assertTrue(content() instanceof NewsHomeFragment);

        // in a pushed screen the button goes back
        click(loaded("Five questions"), "Five questions");
        screen(FiveQuestionsFragment.class);
        toolbarButton();
        assertTrue(content() instanceof NewsHomeFragment);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void j2NewsHomeShowsAllSectionsOpensRowsAndRefreshes() {
        startApp();
        inOrder(texts(loaded("Sleep and heart health")), "Parliament passes hospital reform",
                "Antibiotic resistance keeps rising", "Burnout among young doctors", "Jobs", "Five questions",
                "Five questions to Dr. Anna Weber", "Themes", "Antibiotics", "Prevention", "Pro & contra",
                "Should sugar be taxed?", "Print", "Blogs", "Most read", "Antibiotic resistance keeps rising", "Politics",
                "Parliament passes hospital reform", "Medicine", "Vaccination rates remain stable", "Research",
                "Sleep and heart health");
        click(content().getView(), "Burnout among young doctors");
        article("Burnout among young doctors", null);
        activity.onBackPressed();
        click(loaded("Health policy"), "Health policy");
        // A theme row passes its theme id, here "thema-3" for "Health policy".
        assertEquals("thema-3", screen(NewsThemaFragment.class).getArguments().getString("EXTRA_THEMA_ID"));
        activity.onBackPressed();
        click(loaded("Print"), "Print");
        screen(PrintHomeFragment.class);

        drawer("Top news");
        StickyHeaderRecyclerView list = loaded("Most read").findViewById(R.id.recycler);
        SwipeRefreshLayout refresh = content().getView().findViewById(R.id.refresh);
        // the pull's end, as the layout reports it once its spinner has moved in
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertTrue(texts(list).contains("Sleep and heart health"));

        // the pinned header of the section under the top edge opens that section
        list.requestLayout();
        // The 1 px offset puts the Pro & contra header just past the top so the list pins it; a
        // tap at y 5 then hits the pinned header.
        scrollTo(list, "Pro & contra", 1);
        tap(list, 5);
        screen(ProContraFragment.class);
    }

    @Test
    public void j3NewsByCategory() {
        startApp();
        drawer("Categories");
        inOrder(texts(loaded("Sleep and heart health")), "Politics", "Parliament passes hospital reform",
                "New rules for digital prescriptions", "Health ministers debate nursing shortage", "Medicine",
                "Antibiotic resistance keeps rising", "Vaccination rates remain stable", "Research",
                "Cancer screening with a blood test", "Sleep and heart health");
        click(content().getView(), "Research");
        // Tapping the Research header passes category id 3.
        assertEquals(3, screen(NewsCategoryFragment.class).getArguments().getLong("EXTRA_CATEGORY_ID"));
    }

    @Test
    public void j4OneCategory() {
        startApp();
        click(loaded("Medicine"), "Medicine");
        screen(NewsCategoryFragment.class);
        assertEquals(Arrays.asList("Antibiotic resistance keeps rising", "Burnout among young doctors",
                "Flu season starts early", "Vaccination rates remain stable"), texts(loaded("Flu season starts early")));
        // The toolbar title is "News – " followed by the category name.
        assertEquals("News – Medicine", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        click(content().getView(), "Flu season starts early");
        article("Flu season starts early", "key=newsrubrik&id=2");
    }

    @Test
    public void j5LastSevenDaysUnderDateHeadersNewestFirst() {
        startApp();
        drawer("Last 7 days");
        List<String> texts = texts(loaded("Sleep and heart health"));
        // Day headers use the default locale's full weekday name and a day.month.year date. Items
        // dated today, yesterday and six days back appear under their days, and an older one is
        // left out.
        SimpleDateFormat day = new SimpleDateFormat("EEEE, dd.MM.yyyy");
        long now = System.currentTimeMillis(), dayMs = 24 * 3600 * 1000L;
        inOrder(texts, day.format(new Date(now)), "Parliament passes hospital reform", "Antibiotic resistance keeps rising",
                day.format(new Date(now - dayMs)), "Burnout among young doctors", day.format(new Date(now - 6 * dayMs)),
                "Sleep and heart health");
        assertFalse(texts.contains("Vaccination rates remain stable"));
        click(content().getView(), "Burnout among young doctors");
        article("Burnout among young doctors", "key=news7days");
    }

    @Test
    public void j6FiveQuestions() {
        startApp();
        drawer("Five questions");
        assertEquals(Arrays.asList("Five questions to Dr. Anna Weber", "Five questions to Prof. Jonas Berg"),
                texts(loaded("Five questions to Prof. Jonas Berg")));
        click(content().getView(), "Five questions to Prof. Jonas Berg");
        article("Five questions to Prof. Jonas Berg", "key=news5fragen");

        // a portrait smaller than its cut-out is cut within its own bounds
        Resource<Bitmap> top = new TopCropTransformation().transform(activity, BitmapResource.obtain(
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), Glide.get(activity).getBitmapPool()), 60, 20);
        assertEquals(Arrays.asList(40, 20), Arrays.asList(top.get().getWidth(), top.get().getHeight()));
    }

    @Test
    public void j7MostRead() {
        startApp();
        drawer("Most read");
        assertEquals(Arrays.asList("Antibiotic resistance keeps rising", "Parliament passes hospital reform",
                "Burnout among young doctors", "Cancer screening with a blood test", "New rules for digital prescriptions"),
                texts(loaded("New rules for digital prescriptions")));
        click(content().getView(), "Cancer screening with a blood test");
        article("Cancer screening with a blood test", "key=newsmostview");
    }

    @Test
    public void j8ProContra() {
        startApp();
        drawer("Pro & contra");
        inOrder(texts(loaded("No: patients would wait even longer")), "Should sugar be taxed?",
                "Yes: a tax lowers consumption", "No: it hits low incomes hardest",
                "Should doctors work four days a week?", "Yes: rested doctors make fewer mistakes");
        click(content().getView(), "Should doctors work four days a week?");
        article("Should doctors work four days a week?", "key=newsprocon");
    }

    @Test
    public void j9ThemesWithLetterFilters() {
        startApp();
        drawer("Themes");
        View themes = loaded("Prevention");
        // Letter filters are built from the first letters of the themes; picking "H" keeps only
        // the themes starting with it, and "All" restores every theme.
        assertEquals(Arrays.asList("All", "A", "B", "H", "P", "Antibiotics", "Burnout", "Health policy", "Prevention"),
                texts(themes));
        click(themes, "H");
        assertEquals(Arrays.asList("All", "A", "B", "H", "P", "Health policy"), texts(themes));
        click(themes, "All");
        click(themes, "Burnout");
        assertEquals("thema-2", screen(NewsThemaFragment.class).getArguments().getString("EXTRA_THEMA_ID"));
    }

    @Test
    public void j10OneTheme() {
        startApp();
        drawer("Themes");
        click(loaded("Prevention"), "Prevention");
        screen(NewsThemaFragment.class);
        assertEquals(Arrays.asList("Flu season starts early", "Cancer screening with a blood test",
                "Sleep and heart health", "Should sugar be taxed?"), texts(loaded("Should sugar be taxed?")));
        assertEquals("News – Prevention", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        click(content().getView(), "Sleep and heart health");
        article("Sleep and heart health", null);
    }

    @Test
    public void rssParserReadsChannelFieldsPlainItemsAndSections() {
        RSSFeed plain = new RSSParser().parse("<rss><channel><title>Feed</title><pubDate>Mon, 1 Jun 2026</pubDate>"
                + "<image>logo.png</image><item><id>a</id><rubrik>Politik</rubrik><rubrikid>7</rubrikid><desc>short</desc>"
                + "<pro><title>Yes</title></pro><contra><title>No</title></contra><images><image><file>1.png</file></image>"
                + "<video><file>v.mp4</file><image>v.png</image></video></images></item><item><id>b</id></item></channel></rss>");
        assertEquals(Arrays.asList("Feed", "Mon, 1 Jun 2026", "logo.png"), Arrays.asList(plain.title, plain.pubDate, plain.image));
        RSSItem a = plain.items.get(0);
        // The category is upper-cased, rubrikid is read as a number, and media entry 1 is the
        // video, whose own image is taken. A second item with only an id is still read.
        assertEquals(Arrays.asList("a", "POLITIK", "short", "Yes", "No", "v.png", "b"), Arrays.asList(a.itemId, a.category,
                a.description, a.proTitle, a.contraTitle, a.media.get(1).image, plain.items.get(1).itemId));
        assertEquals(7, a.categoryId);

        String[] sections = {"topnews", "newslist", "fuenffragen", "themen", "procontra", "meistgelesen", "rubriknews"};
        StringBuilder xml = new StringBuilder("<rss><channel><title>Home</title>");
        // Section i gets i + 1 items with ids of its name plus k, and a logo equal to its name, so
        // each list's size, last id and logo can be checked.
        for (int i = 0; i < sections.length; i++) {
            xml.append('<').append(sections[i]).append("><logo>").append(sections[i]).append("</logo>");
            for (int k = 0; k <= i; k++) {
                xml.append("<item><id>").append(sections[i]).append(k).append("</id></item>");
            }
            xml.append("</").append(sections[i]).append('>');
        }
        RSSParser parser = new RSSParser();
        RSSFeed home = parser.parse(xml.append("</channel></rss>").toString());
        RSSItems[] lists = {home.topnews, home.newsList, home.fiveQuestions, home.themes, home.procontra, home.mostRead,
                home.categoryNews};
        for (int i = 0; i < sections.length; i++) {
            assertEquals(sections[i], i + 1, lists[i].size());
            assertEquals(sections[i] + i, lists[i].get(i).itemId);
            assertEquals(sections[i], lists[i].logo);
        }
        // Items inside a section go only to that section's list, not into the channel items.
        assertTrue(home.items.isEmpty());
        // the same parser puts the channel items of its next document into items again
        assertEquals(1, parser.parse("<rss><channel><item><id>c</id></item></channel></rss>").items.size());
    }

    @Test
    public void periodListGroupsByDayNewestFirst() {
        startApp();
        RSSFeed feed = new RSSFeed();
        for (String date : new String[] {"Mon, 1 Jun 2026 08:00:00 +0200", "Wed, 3 Jun 2026 09:00:00 +0200",
                "Mon, 1 Jun 2026 18:00:00 +0200", "Wed, 3 Jun 2026 07:00:00 +0200", "Tue, 2 Jun 2026 12:00:00 +0200"}) {
            RSSItem item = new RSSItem();
            item.pubDate = date;
            feed.items.add(item);
        }
        NewsByPeriodRecyclerAdapter adapter = new NewsByPeriodRecyclerAdapter(activity);
        adapter.setData(feed);
        View header = LayoutInflater.from(activity).inflate(R.layout.news_period_header, null);
        List<String> rows = new ArrayList<>();
        // Position 0 is skipped: it is not a header and is no dated row. Headers take their own
        // positions before each day's items.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            if (adapter.isStickyHeader(i)) {
                adapter.bindStickyHeaderData(header, i);
            }
            rows.add(adapter.isStickyHeader(i) ? ((TextView) header.findViewById(R.id.title)).getText().toString() : "item");
        }
        assertEquals(Arrays.asList("Wednesday, 03.06.2026", "item", "item", "Tuesday, 02.06.2026", "item",
                "Monday, 01.06.2026", "item", "item"), rows);
        // setData sorts the feed's own list newest first, so the latest item is now first in the
        // feed.
        assertEquals("Wed, 3 Jun 2026 09:00:00 +0200", feed.items.get(0).pubDate);
        assertFalse(adapter.isStickyHeader(0));
    }

    @Test
    public void themeLetterFiltersSortUmlautsAndCapTheList() {
        startApp();
        RSSFeed feed = new RSSFeed();
        for (int i = 0; i < 22; i++) {
            RSSItem item = new RSSItem();
            // The titles repeat every four items, so index i % 4 picks the word and i keeps each
            // title unique.
            item.title = new String[] {"Zoonoses", "Ärzte", "antibiotics", "Burnout"}[i % 4] + " " + i;
            feed.themes.add(item);
        }
        ThemesAdapter adapter = new ThemesAdapter();
        adapter.setAvailableWidth(700);
        adapter.setRssFeed(feed);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // 22 themes plus the letter row would make 23 rows, but the count is capped at 20.
        assertEquals(20, adapter.getItemCount());
        // Ä gets its own letter between A and B. A lower-case title falls under its upper-case
        // letter. Items keep feed order, so Zoonoses 0 comes first.
        assertEquals(Arrays.asList("All", "A", "Ä", "B", "Z", "Zoonoses 0"), texts(list).subList(0, 6));
        click(list, "A");
        assertEquals(Arrays.asList("antibiotics 2", "antibiotics 6", "antibiotics 10", "antibiotics 14",
                "antibiotics 18"), texts(list).subList(5, 10));
        // Filter "A" gives the letter row plus the five lower-case antibiotics titles (indices 2,
        // 6, 10, 14, 18).
        assertEquals(6, adapter.getItemCount());
        click(list, "All");
        assertNull(adapter.getFilter());
        assertEquals(20, adapter.getItemCount());
    }

    @Test
    public void stickyHeaderPositionsAndTapsOnlyOverAShownHeader() {
        startApp();
        StickyHeaderRecyclerView list = loaded("Most read").findViewById(R.id.recycler);
        List<NewsHomeRecyclerAdapter.Item> items = ((NewsHomeRecyclerAdapter) list.getAdapter()).getItems();
        int fiveQuestions = position(list, "Five questions"), mostRead = position(list, "Most read"), menu = 0;
        while (items.get(menu).viewType != NewsHomeRecyclerAdapter.Item.Type.MENU) menu++;
        // Row 1 comes before any section header, so it has none (-1). A header row maps to itself,
        // a row after it to that header. The menu row and the row after it map to -1.
        assertEquals(-1, list.getStickyHeaderPositionForItem(1));
        assertEquals(fiveQuestions, list.getStickyHeaderPositionForItem(fiveQuestions));
        assertEquals(fiveQuestions, list.getStickyHeaderPositionForItem(fiveQuestions + 1));
        assertEquals(-1, list.getStickyHeaderPositionForItem(menu));
        assertEquals(-1, list.getStickyHeaderPositionForItem(menu + 1));
        assertEquals(mostRead, list.getStickyHeaderPositionForItem(mostRead + 3));

        // a header pinned once and scrolled away takes no taps: they reach the top news page under it
        list.requestLayout();
        scrollTo(list, "Five questions", 1);
        scrollTo(list, null, 0);
        tap(list, 5);
        article("Parliament passes hospital reform", null);
    }

    // ---------------------------------------------------------------- helpers

    /** Lets time pass and draws the window, so drawer slides, list layouts and pinned headers happen. */
    private void settle() {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
    }

    /**
     * Clicks every ImageButton in the toolbar, which includes the navigation button that opens the
     * drawer or goes back.
     */
    private void toolbarButton() {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
    }

    /** Opens the drawer with the toolbar button and taps the entry (none: leaves it open). */
    private void drawer(String entry) {
        toolbarButton();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        if (entry != null) {
            click(activity.findViewById(R.id.sidesheet_recycler), entry);
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T screen(Class<T> type) {
        waitFor(() -> type.isInstance(content()));
        return (T) content();
    }

    /** The content view once it shows the text. */
    private View loaded(String text) {
        waitFor(() -> content() != null && content().getView() != null && texts(content().getView()).contains(text));
        return content().getView();
    }

    /** The article pager opened on the tapped item, paging through the list feed ending in feedKey (or a given list). */
    private void article(String title, String feedKey) {
        Bundle args = screen(ArticlesFragment.class).getArguments();
        assertEquals(title, ((BookmarkableItem) args.getParcelable("EXTRA_BOOKMARKABLE_ITEM")).title);
        if (feedKey != null) {
            assertTrue(args.getString("EXTRA_FEED_URL"), args.getString("EXTRA_FEED_URL").endsWith(feedKey));
        }
    }

    /**
     * Each expected text must appear after the match before it, other texts may lie between. For
     * example, with texts [a, x, b] and expected a, b: a is found at 0, at becomes 1, and b is
     * found at index 1 of the rest.
     */
    private static void inOrder(List<String> texts, String... expected) {
        int at = 0;
        for (String text : expected) {
            int found = texts.subList(at, texts.size()).indexOf(text);
            assertTrue(text + " in order in " + texts, found >= 0);
            at += found + 1;
        }
    }

    /**
     * Finds a home adapter item by its title. An unknown title gives 0, so scrolling to it goes to
     * the top.
     */
    private static int position(RecyclerView list, String headerTitle) {
        List<NewsHomeRecyclerAdapter.Item> items = ((NewsHomeRecyclerAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (headerTitle.equals(items.get(i).title)) return i;
        }
        return 0;
    }

    /** Scrolls the home list so that the header's row (or row 0) sits at the top, moved up by offset px. */
    private void scrollTo(RecyclerView list, String header, int offset) {
        int position = header == null ? 0 : position(list, header);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, -offset);
        settle();
    }

    /**
     * Sends a down and an up event with the same timestamp at x 50 and the given y in the view's
     * own coordinates, then settles so the click is handled.
     */
    private void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
        }
        settle();
    }
}
