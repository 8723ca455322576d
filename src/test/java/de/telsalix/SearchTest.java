/*
 * Checks search through Robolectric: opening it from several side-sheet screens and going back to
 * each screen's title, running queries, the hit list with its marked words, the suggestion popup
 * fed from the query history, and opening news and print hits. Other tests check the history rules
 * on DataManager and the title styling on Utils directly. search() types into the field and fires
 * the search key action. title() and menu() read the activity's toolbar, and title() idles first.
 */
package de.telsalix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import de.telsalix.db.DataManager;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.ui.fragment.PrintArticleFragment;
import de.telsalix.ui.fragment.SearchFragment;
import de.telsalix.utils.Utils;

import java.util.Arrays;
import java.util.Collections;

/** J21 search with history and suggestions; the history rules and the styling of hit titles. */
public class SearchTest extends AppTest {
    /**
     * The two hits expected for the query hospital reform, in the order the results list shows
     * them.
     */
    static final String NEWS = "Parliament passes hospital reform", PRINT = "The hospital reform explained";

    @Test
    public void searchShowsHitsKeepsHistoryAndOpensNewsAndPrintHits() {
        startApp();
        String title = null;
        // Search must open from each of these screens, and back must restore each screen's toolbar
        // title. Print is the exception: search stays open there for the rest of the test, and
        // title keeps Print's title for the final check.
        for (String screen : Arrays.asList("Categories", "Themes", "Blogs", "Print")) {
            click(activity.findViewById(R.id.sidesheet_recycler), screen);
            title = title();
            waitFor(() -> menu().findItem(R.id.search) != null);
            menu().performIdentifierAction(R.id.search, 0);
            idle();
            assertTrue(screen, content() instanceof SearchFragment);
            if (!screen.equals("Print")) {
                click(content().requireView().findViewById(R.id.back));
                assertEquals(screen, title, title());
            }
        }

        search("hospital reform");
        waitFor(() -> texts(content().requireView()).contains("Results: 2"));
        // The visible texts, minus any containing a bullet, must be the query, the count, then the
        // two hits in this order.
        assertEquals(Arrays.asList("hospital reform", "Results: 2", NEWS, PRINT),
                texts(content().requireView()).stream().filter(t -> !t.contains("\u2022")).collect(java.util.stream.Collectors.toList()));
        Spanned styled = (Spanned) ((TextView) find(content().requireView(), NEWS)).getText();
        // The first marked span in the news hit must cover hospital.
        ForegroundColorSpan mark = styled.getSpans(0, styled.length(), ForegroundColorSpan.class)[0];
        assertEquals("hospital", styled.subSequence(styled.getSpanStart(mark), styled.getSpanEnd(mark)).toString());

        EditText input = content().requireView().findViewById(R.id.search);
        // Part of a word is enough to suggest the query saved by the search above.
        input.setText("pital");
        idle();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("hospital reform"), texts(popup.getListView()));

        click(content().requireView(), NEWS);
        waitFor(() -> content() instanceof ArticlesFragment);
        // A news hit opens an article pager that holds only that one article.
        assertEquals(1, ((ViewPager) content().requireView().findViewById(R.id.articles_pager)).getAdapter().getCount());
        activity.onBackPressed();
        idle();
        waitFor(() -> texts(content().requireView()).contains(PRINT));
        click(content().requireView(), PRINT);
        waitFor(() -> content() instanceof PrintArticleFragment);
        activity.onBackPressed();
        idle();

        search("nothing like this");
        // String.valueOf turns a missing toast into the text null, so the wait keeps going instead
        // of failing on null.
        waitFor(() -> "Nothing found.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After an empty result, the earlier result count is no longer shown.
        assertFalse(texts(content().requireView()).contains("Results: 2"));

        // a search that can't reach the server ends its spinner
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        search("flu");
        assertEquals(View.GONE, content().requireView().findViewById(R.id.progress).getVisibility());
        click(content().requireView().findViewById(R.id.back));
        // title still holds the Print screen's title from the loop's last pass.
        assertEquals(title, title());
    }

    @Test
    public void backFromASearchRecreatedByARotationRestoresTheThemesTitle() {
        startApp();
        click(activity.findViewById(R.id.sidesheet_recycler), "Themes");
        waitFor(() -> texts(content().requireView()).contains("Prevention"));
        click(content().requireView(), "Prevention");
        waitFor(() -> title().equals("News \u2013 Prevention"));
        menu().performIdentifierAction(R.id.search, 0);
        idle();
        // Recreating replaces the activity instance, so the field is pointed at the new one before
        // the restored search screen is used.
        app.recreate();
        activity = app.get();
        click(content().requireView().findViewById(R.id.back));
        assertEquals("News \u2013 Prevention", title());
    }

    @Test
    public void historyKeepsTheFiveNewestQueriesOnceAndMatchesPartOfAWord() {
        startApp();
        DataManager dm = DataManager.getInstance();
        // Seven saves, with hospital reform saved twice. Newest first without duplicates, that
        // gives hospital reform, burnout, apps, cancer, sleep, flu, and keeping five drops flu.
        for (String query : Arrays.asList("flu", "hospital reform", "sleep", "cancer", "apps", "burnout", "hospital reform")) {
            dm.saveQuery(query);
        }
        assertEquals(Arrays.asList("hospital reform", "burnout", "apps", "cancer", "sleep"), dm.getSearchSuggestions(""));
        assertEquals(Arrays.asList("hospital reform"), dm.getSearchSuggestions("pital"));
        // A query longer than every saved word matches nothing.
        assertEquals(Collections.emptyList(), dm.getSearchSuggestions("reforms"));
    }

    @Test
    public void styledTitleDropsTheTagsAndMarksTheFirstBoldWord() {
        startApp();
        // The tags are removed from the text, and only the first bold word is marked even when
        // there are two.
        assertMarked("Parliament passes hospital reform", "hospital",
                Utils.getStyledTitle(activity, "Parliament passes <b>hospital</b> <b>reform</b>"));
        // A line break followed by spaces collapses to a single space.
        assertMarked("Parliament passes hospital", "hospital", Utils.getStyledTitle(activity, "Parliament\n  passes <b>hospital</b>"));
        assertMarked("Flu season", null, Utils.getStyledTitle(activity, "Flu season"));
        assertNull(Utils.getStyledTitle(activity, null));
    }

    private static void assertMarked(String text, String marked, Spanned styled) {
        assertEquals(text, styled.toString());
        ForegroundColorSpan[] marks = styled.getSpans(0, styled.length(), ForegroundColorSpan.class);
        // Exactly one span when a word is expected, none otherwise.
        assertEquals(marked == null ? 0 : 1, marks.length);
        if (marked != null) {
            assertEquals(marked, styled.subSequence(styled.getSpanStart(marks[0]), styled.getSpanEnd(marks[0])).toString());
        }
    }

    private void search(String query) {
        EditText input = content().requireView().findViewById(R.id.search);
        // Sets the text and fires the search key action without idling, so each caller decides
        // whether to wait.
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void click(View view) {
        // A plain click with no text lookup, followed by idling.
        view.performClick();
        idle();
    }

    private String title() {
        // Idles first so pending work has already set the toolbar title.
        idle();
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }
}
