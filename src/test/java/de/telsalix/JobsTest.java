/*
 * Exercises the jobs search: the form, the filter screens, results and details in the running app,
 * plus direct checks of the taxonomy parser, the search URL the controller builds and the text it
 * gives for the applied filters. JobsSearchController is one instance for the whole process, so
 * each test starts by clearing its filters. Server requests are observed through the "Server" log
 * tag rather than the network. A test that needs the controller's private fetch callback reaches
 * it by reflection.
 */
package de.telsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import de.telsalix.db.DataManager;
import de.telsalix.domain.JobsDataItem;
import de.telsalix.server.parser.ParseJobsDataTask;
import de.telsalix.server.response.JobsHomeResult;
import de.telsalix.ui.fragment.JobDetailsFragment;
import de.telsalix.ui.fragment.jobs.JobsFiltersActivityFragment;
import de.telsalix.ui.fragment.jobs.JobsFiltersFragment;
import de.telsalix.ui.fragment.jobs.JobsFiltersSpecialityFragment;
import de.telsalix.ui.fragment.jobs.JobsSearchController;
import de.telsalix.ui.fragment.jobs.JobsSearchFragment;
import de.telsalix.ui.fragment.jobs.JobsSearchResultsFragment;
import de.telsalix.utils.RequestCallback;

/** J24 jobs search against the stand-in server, and the rules it rests on. */
public class JobsTest extends AppTest {
    /**
     * Base URL of the server the app is pointed at, read from a system property; expected page and
     * search URLs start with it.
     */
    private static final String SERVER = System.getProperty("telsalix.server");

    private JobsSearchController controller;

    @Before
    public void freshSearch() {
        // the controller is a singleton of the process, so it outlives one test's app
        controller = JobsSearchController.getInstance();
        // Without this, filters set in one test would change the URLs and counts seen in the next.
        controller.clearFilters();
    }

    @Test
    public void searchFilterResultsAndDetails() {
        startApp();
        // the news home's job teaser opens the search form
        RecyclerView home = activity.findViewById(R.id.recycler);
        waitFor(() -> texts(home).contains("Jobs"));
        ((View) find(home, "Jobs").getParent()).findViewById(R.id.search).performClick();
        idle();
        assertTrue(content() instanceof JobsSearchFragment);

        // two words and a radius from the popup
        View form = content().requireView();
        ((EditText) form.findViewById(R.id.input_query_field)).setText("physician medicine");
        form.findViewById(R.id.input_distance).performClick();
        idle();
        // The distance field opens a ListPopupWindow, which the shadow application records as its
        // latest one.
        ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        assertEquals(Arrays.asList("10", "20", "50", "100"), texts(popup.getListView()));
        click(popup.getListView(), "50");
        assertEquals("50", ((TextView) form.findViewById(R.id.input_distance_field)).getText().toString());

        // a filter: a speciality with its subspecialities, popular ones listed first
        click(form, "Filters");
        click(content().requireView(), "Speciality");
        assertTrue(content() instanceof JobsFiltersSpecialityFragment);
        waitForText("Dermatology");
        // Popular specialities come first, so the first three texts are popular ones ahead of the
        // alphabetical rest.
        assertEquals(Arrays.asList("Internal medicine", "Surgery", "Cardiology"), texts(content().requireView()).subList(0, 3));
        // Picking a parent speciality also selects its subspecialities, which is why the summary
        // lists three names.
        click(content().requireView(), "Internal medicine");
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof JobsFiltersFragment);
        assertEquals("Internal medicine, Cardiology, Gastroenterology",
                ((TextView) content().requireView().findViewById(R.id.speciality_selected)).getText().toString());

        // results: top jobs first, with their count
        waitFor(() -> !controller.getSearchProgress().getValue());
        click(content().requireView(), "Show jobs");
        assertTrue(content() instanceof JobsSearchResultsFragment);
        waitForText("Assistant physician internal medicine");
        assertEquals("Jobs found: 2", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The "Top job" badge comes right before the rehabilitation job, showing top jobs are
        // sorted ahead of the rest.
        assertEquals(Arrays.asList("Top job", "Physician in rehabilitation medicine", "Assistant physician internal medicine"),
                texts(content().requireView()).stream().filter(t -> t.endsWith("medicine") || t.equals("Top job"))
                        .collect(Collectors.toList()));
        RecyclerView results = content().requireView().findViewById(R.id.recycler);
        // Row 0 is that top job, whose bookmark id is job-6; each click flips both the icon's
        // selected state and the stored bookmark.
        View bookmark = results.getChildAt(0).findViewById(R.id.bookmark);
        bookmark.performClick();
        assertTrue(bookmark.isSelected() && DataManager.getInstance().isBookmarkExists("job-6"));
        bookmark.performClick();
        assertTrue(!bookmark.isSelected() && !DataManager.getInstance().isBookmarkExists("job-6"));

        // details: the job's page, website, e-mail and share
        click(content().requireView(), "Physician in rehabilitation medicine");
        assertTrue(content() instanceof JobDetailsFragment);
        View details = content().requireView();
        // The third text of the details view is the info block with city, workplace and advertiser
        // lines.
        assertTrue(texts(details).get(2).contains("City: 8001 Zurich\nWorkplace: Lake Rehab Centre"));
        assertTrue(texts(details).get(2).endsWith("\nAdvertiser: Lake Rehab Centre"));
        WebView page = details.findViewById(R.id.activity_jobs_item_web);
        assertEquals(SERVER + "/job/6.htm", shadowOf(page).getLastLoadedUrl());
        click(details, "Website");
        assertEquals("https://example.org/employers/job-6", nextStarted().getDataString());
        click(details, "E-mail");
        // The e-mail action starts a chooser, so the address is read from its wrapped
        // EXTRA_INTENT.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jobs-job-6@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(activity).clickMenuItem(R.id.share);
        assertTrue(nextStarted().getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + SERVER + "/job/6.htm"));

        // details given no job keep their empty views
        activity.showFragment(JobDetailsFragment.newInstance(activity, null, false), true);
        assertTrue(content() instanceof JobDetailsFragment);
        assertTrue(texts(content().requireView()).isEmpty());
    }

    @Test
    public void taxonomyParsedIntoFiveListsPopularFirst() {
        String xml = "<rss><channel><title>Jobs</title>"
                + "<item><title>Funktionsbereiche</title><option id=\"1\">Senior</option>"
                + "<option id=\"2\" data-popular=\"1\">Chief</option>"
                + "<option id=\"3\" data-popular=\"true\">Other</option></item>"
                + "<item><title>Fachrichtungen</title><option id=\"10\" data-parent=\"11\">Child</option>"
                + "<option id=\"11\" data-popular=\"1\">Parent</option></item>"
                + "<item><title>Aktionen</title><option id=\"20\">Hospital</option></item>"
                + "<item><title>Anstellungsart</title><option id=\"30\">Full-time</option></item>"
                + "<item><title>L\u00e4nder</title><option id=\"40\">Austria</option></item>"
                + "<item><title>Unknown</title><option id=\"50\">Dropped</option></item></channel></rss>";
        JobsHomeResult[] result = new JobsHomeResult[1];
        // The task delivers its result asynchronously, so the callback stores it in a one-slot
        // array that waitFor polls.
        new ParseJobsDataTask().execute(xml, new RequestCallback<JobsHomeResult>() {
            @Override
            public void onResult(JobsHomeResult items) {
                result[0] = items;
            }
        });
        waitFor(() -> result[0] != null);
        assertEquals("[Chief, Senior, Other]", result[0].positions.toString());
        assertEquals("[Parent, Child]", result[0].specialities.toString());
        assertEquals("11", result[0].specialities.get(1).groupId);
        assertEquals("[Hospital] [Full-time] [Austria]",
                result[0].activities + " " + result[0].employmentTypes + " " + result[0].foreigns);
    }

    @Test
    public void searchUrlAndSelectedFilterTexts() {
        Context context = RuntimeEnvironment.getApplication();
        String url = SERVER + "/de/app_api/v1/jobsearch?";
        controller.search();
        assertEquals(url, lastSearchUrl());
        // With nothing set the URL ends in a bare "?" and the summary is null, not an empty
        // string.
        assertNull(controller.getAppliedFiltersList(context));

        controller.setSearchQuery(" senior physician ");
        controller.setPlzOrt("Bad T\u00f6lz");
        controller.setRadius("20");
        controller.setActivitiesFilter(items("Hospital", "301"));
        controller.setSpecialitiesFilter(items("Cardiology", "102", "Neurology", "107"));
        controller.setEmploymentTypesFilter(items("Part-time", "402"));
        controller.setPositionsFilter(items("Senior physician", "202"));
        controller.setRegionsFilter(items("Austria", "502"));
        controller.search();
        // The query is trimmed and spaces become "+", ö is percent-encoded as UTF-8 bytes, and
        // each filter id repeats its bracketed key. Parameters keep the order query, place,
        // radius, activity, speciality, employment type, position, abroad.
        assertEquals(url + "volltext=senior+physician&ort=Bad+T%C3%B6lz&radius=20&taetigkeit[]=301&fachgebiet[]=102"
                + "&fachgebiet[]=107&anstellungsart[]=402&funktion[]=202&laender[]=502", lastSearchUrl());
        // The summary uses its own order: speciality, position, activity, place, radius, abroad,
        // employment type.
        assertEquals("Speciality: Cardiology, Neurology; Position: Senior physician; Activity: Hospital; Postcode or place: "
                + "Bad T\u00f6lz; Radius: 20; Abroad: Austria; Employment type: Part-time",
                controller.getAppliedFiltersList(context));

        // the radius counts only with a place
        controller.setPlzOrt("");
        assertEquals("Abroad: Austria", controller.getRegionSelectedFilters(context));
    }

    /** A failed taxonomy fetch keeps the lists already shown on the filter screens. */
    @Test
    public void failedTaxonomyFetchKeepsTheLists() throws Exception {
        startApp();
        // The home button opens the drawer, whose Jobs entry leads to the search form.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        click(activity.findViewById(R.id.sidesheet_recycler), "Jobs");
        click(content().requireView(), "Filters");
        click(content().requireView(), "Activity");
        assertTrue(content() instanceof JobsFiltersActivityFragment);
        waitForText("Rehabilitation");
        waitFor(() -> !controller.getSearchProgress().getValue());

        // the server's error listener reports the failure to the controller
        Field callback = JobsSearchController.class.getDeclaredField("mMainFetchJobsDataCallback");
        callback.setAccessible(true);
        ((RequestCallback<?>) callback.get(controller)).onError();
        idle();
        assertEquals(Arrays.asList("Hospital", "Practice", "Research", "Rehabilitation"), texts(content().requireView()));
        assertEquals(4, controller.getAllActivities().size());
    }

    /**
     * Takes value, id pairs; an odd count throws on the missing id.
     */
    private static List<JobsDataItem> items(String... valuesAndIds) {
        List<JobsDataItem> items = new ArrayList<>();
        for (int i = 0; i < valuesAndIds.length; i += 2) {
            items.add(new JobsDataItem(valuesAndIds[i], valuesAndIds[i + 1]));
        }
        return items;
    }

    private static String lastSearchUrl() {
        // The controller logs each search URL under "Server"; the last entry is the latest search.
        // With no entries, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Server");
        return logs.get(logs.size() - 1).msg.replace("request jobs search with URL = ", "");
    }

    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private void waitForText(String text) {
        // getView() is checked first because the content fragment may not have created its view
        // yet.
        waitFor(() -> content().getView() != null && texts(content().requireView()).contains(text));
    }
}
