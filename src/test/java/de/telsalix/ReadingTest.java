/*
 * Drives the app through Robolectric to check reading an article: its header, body and links, the
 * image gallery, the video player, the in-app browser, the privacy and about pages, and how feed
 * loading and article screens fail. Most tests start with openArticle, which starts the app, taps
 * the first top news by its title and waits until the pager's page has been filled. page() then
 * picks that page as the one resumed child fragment of the content screen. Link tests pull the
 * hrefs out of the HTML last loaded into the body web view and pass them to its WebViewClient as
 * if tapped, then wait for the screen that follows. The toolbar helpers title() and menu() read
 * the shared activity's toolbar.
 */
package de.telsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.GalleryActivity;
import de.telsalix.ui.activity.VideoActivity;
import de.telsalix.ui.fragment.AboutFragment;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.ui.fragment.BlogArticleFragment;
import de.telsalix.ui.fragment.BrowserFragment;
import de.telsalix.ui.fragment.NewsArticleFragment;
import de.telsalix.ui.fragment.NewsThemaFragment;
import de.telsalix.ui.fragment.PrintArticleFragment;
import de.telsalix.ui.fragment.news.WebViewFragment;
import de.telsalix.utils.NavigationUtils;
import de.telsalix.utils.RequestCallback;

/** J11-J13, J25, J27, J28: an article and its links, its gallery and video, the in-app browser, privacy and about. */
public class ReadingTest extends AppTest {
    /** news-101 of the stand-in: the first top news on the home screen, with two images and a video. */
    private static final String TITLE = "Parliament passes hospital reform";
    /**
     * Tests expect the body HTML to be loaded against this base, and build the expected print,
     * blog, image and video URLs on it; theme links use URL_MOBILE_ROOT instead.
     */
    private static final String ROOT = NavigationUtils.URL_BASE_ROOT;

    @Test
    public void articleShowsItsFieldsBodyAndMediaZoomsAndSwipesToTheNext() {
        View page = openArticle();
        // The header date must be today's date as two-digit day and month and four-digit year,
        // separated by dots, so this expectation follows the clock rather than a fixed value.
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date());
        assertTrue(texts(page).containsAll(List.of("POLITICS", today, TITLE)));
        WebView body = page.findViewById(R.id.news_article_webview);
        // Only the last loadDataWithBaseURL call is inspected, so a later reload of the body would
        // replace what is checked here.
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(body).getLastLoadDataWithBaseURL();
        assertEquals(ROOT, html.baseUrl);
        assertTrue(html.data.contains("The hospital reform bill passed its final reading"));
        ViewPager media = page.findViewById(R.id.news_article_images);
        // Three media pages: the two images, then the video, which
        // videoOpensThePlayerWhichPlaysTheFile reaches as index 2.
        assertEquals(3, media.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.news_article_indicator).getVisibility());
        // the ads stand-in serves no ad, so both banners are gone
        for (int slot : new int[] {R.id.news_article_banner_top_container, R.id.news_article_banner_bottom_container}) {
            // Only the first child of each container must be GONE; the container's own visibility
            // is not checked.
            assertEquals(View.GONE, ((ViewGroup) page.findViewById(slot)).getChildAt(0).getVisibility());
        }

        // The zoom actions change the body's default font size: one step in must give 16, and two
        // steps out from there must give 14.
        menu(R.id.action_zoom_in);
        assertEquals(16, body.getSettings().getDefaultFontSize());
        menu(R.id.action_zoom_out);
        menu(R.id.action_zoom_out);
        assertEquals(14, body.getSettings().getDefaultFontSize());

        // Swiping the article pager by one page must make the next article the resumed page;
        // page() is called again inside the wait because the resumed fragment changes.
        ViewPager pager = content().requireView().findViewById(R.id.articles_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        waitFor(() -> texts(page().requireView()).containsAll(List.of("MEDICINE", "Antibiotic resistance keeps rising")));
    }

    @Test
    public void bodyLinksOpenTheirArticleThemeAndPrintArticleFilledFromTheFeed() {
        WebView body = openArticle().findViewById(R.id.news_article_webview);
        // Hrefs come back in body order, and the tests index into this list: 0 an internal news
        // link, 1 a theme on the mobile site, 2 an external source, 3 a print page, 4 a blog
        // article.
        List<String> links = links(body);
        assertEquals(List.of("news://102", NavigationUtils.URL_MOBILE_ROOT + "thema/3", "https://example.org/sources/news-101",
                ROOT + "print/2026/12/1.htm", ROOT + "blog/1101.htm"), links);
        WebViewClient client = shadowOf(body).getWebViewClient();

        // a news article known by its id alone: its feed fills it, title included
        client.shouldOverrideUrlLoading(body, links.get(0));
        waitFor(() -> content() instanceof NewsArticleFragment
                && find(content().requireView(), "New rules for digital prescriptions") != null);
        menu(R.id.action_share);
        // The started intent is a chooser; the real share intent sits in its EXTRA_INTENT, and its
        // subject must carry the title that came from the fetched feed.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("New rules for digital prescriptions"));

        client.shouldOverrideUrlLoading(body, links.get(1));
        // Only the end of the toolbar title is checked, so a prefix before the theme name is
        // allowed.
        waitFor(() -> content() instanceof NewsThemaFragment && title().endsWith("Health policy"));

        client.shouldOverrideUrlLoading(body, links.get(3));
        // The .htm link must load as the same path with .html and the query app=1 appended.
        waitFor(() -> content() instanceof PrintArticleFragment && (ROOT + "print/2026/12/1.html?app=1").equals(
                shadowOf((WebView) content().requireView().findViewById(R.id.fragment_print_item_web_content)).getLastLoadedUrl()));

        // a blog article: its blog, title, and its image before the text
        client.shouldOverrideUrlLoading(body, links.get(4));
        waitFor(() -> content() instanceof BlogArticleFragment && find(content().requireView(), "PRACTICE DIARY") != null);
        assertTrue(texts(content().requireView()).contains("A Monday with twelve house calls"));
        String blog = shadowOf((WebView) content().requireView().findViewById(R.id.blog_article_webview))
                .getLastLoadDataWithBaseURL().data;
        // The blog image must be referenced by an absolute URL under ROOT inside the body HTML.
        assertTrue(blog.contains("src=\"" + ROOT + "img/blog-1101.png\""));
        assertTrue(blog.contains("Twelve house calls, two flat tyres and one very grateful patient."));
    }

    @Test
    public void linkIdsAndTheirKinds() {
        assertEquals("news-102", NavigationUtils.extractArticleId("news://102"));
        assertEquals("blog-1101", NavigationUtils.extractArticleId(ROOT + "blog/1101.htm"));
        assertEquals("thema-3", NavigationUtils.extractArticleId(NavigationUtils.URL_MOBILE_ROOT + "thema/3"));
        assertEquals("print-2026-12-1", NavigationUtils.extractArticleId(ROOT + "print/2026/12/1.htm"));
        // an archive page opens as a print article
        assertEquals("print-2026-11-1", NavigationUtils.extractArticleId(ROOT + "archiv/2026/11/1.htm"));

        assertTrue(NavigationUtils.isNewsId("news-102") && !NavigationUtils.isNewsId("blog-1101"));
        assertTrue(NavigationUtils.isBlogId("blog-1101") && !NavigationUtils.isBlogId("news-102"));
        assertTrue(NavigationUtils.isThemaId("thema-3") && !NavigationUtils.isThemaId("news-102"));
        // isPrintId accepts an archiv- id as well as a print- id.
        assertTrue(NavigationUtils.isPrintId("print-2026-12-1") && NavigationUtils.isPrintId("archiv-2026-11")
                && !NavigationUtils.isPrintId("thema-3"));
        assertTrue(NavigationUtils.isInternalArticleUrl("news://102") && NavigationUtils.isInternalArticleUrl(ROOT + "blog/1101.htm"));
        assertFalse(NavigationUtils.isInternalArticleUrl("https://example.org/sources/news-101"));
    }

    @Test
    public void imageOpensTheGalleryOfTheArticlesImagesZoomableUnderTheScreensTitle() {
        View page = openArticle();
        // The first image is found by its text and clicked; Robolectric only records the started
        // intent, so the next line builds the gallery activity from it.
        click(page.findViewById(R.id.news_article_images), "Picture 1 of " + TITLE);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        // The gallery must show the same toolbar title as the screen it was opened from.
        assertEquals(title(), ((TextView) gallery.findViewById(R.id.toolbar_title)).getText().toString());
        ViewPager pager = gallery.findViewById(R.id.activity_gallery_viewpager);
        // Two pages: the gallery holds only the article's images, not the third media page, which
        // is the video.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(pager).containsAll(List.of("Picture 1 of " + TITLE, "Picture 2 of " + TITLE)));
        // a double tap zooms the image to twice its size, and the pager stops paging meanwhile
        PhotoView photo = ((View) find(pager, "Picture 1 of " + TITLE).getParent()).findViewById(R.id.page_gallery_image_photoview);
        // A single down event, reused to probe the pager: it must take the touch before the zoom
        // and refuse it afterwards.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The image must have loaded before its matrix is measured; mapRadius(1) reads the current
        // scale, so a scale s must become 2s after the double tap.
        waitFor(() -> photo.getDrawable() != null);
        float before = photo.getImageMatrix().mapRadius(1);
        assertTrue(pager.onTouchEvent(touch));
        doubleTap(photo);
        assertEquals(2 * before, photo.getImageMatrix().mapRadius(1), 0.01f);
        assertFalse(pager.onTouchEvent(touch));
    }

    @Test
    public void videoOpensThePlayerWhichPlaysTheFile() {
        ViewPager media = openArticle().findViewById(R.id.news_article_images);
        // Index 2 is the video page; jumping there without smooth scrolling, then idling, settles
        // the pager before the click.
        media.setCurrentItem(2, false);
        idle();
        click(media, "Video: " + TITLE);
        // The player is built from the recorded intent, then paused and resumed at once, which
        // models leaving and coming back before the video is ready.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().pause().resume().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.activity_video_videoview));
        assertEquals(ROOT + "video/news-101.mp4", video.getVideoURIString());
        // left and back while still buffering: it plays once prepared
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.activity_video_progress).getVisibility());
    }

    @Test
    public void externalLinkOpensTheBrowserWhoseBackWalksItsHistoryFirst() {
        WebView body = openArticle().findViewById(R.id.news_article_webview);
        // Index 2 of the body links is the external source.
        String source = links(body).get(2);
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, source);
        idle();
        WebView web = content().requireView().findViewById(R.id.fragment_browser_web_content);
        View progress = content().requireView().findViewById(R.id.progress);
        assertEquals(source, shadowOf(web).getLastLoadedUrl());
        // the web view keeps the pages it shows; a link on the page loads in the browser with its progress
        // shown until the page is finished
        shadowOf(web).pushEntryToHistory(source);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // The in-page link goes through the browser's own client; the progress view must show
        // right away and hide once the queued work has run.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/sources/");
        shadowOf(web).pushEntryToHistory("https://example.org/sources/");
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle();
        assertEquals(View.GONE, progress.getVisibility());
        // back goes to the page before, then leaves the browser
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof BrowserFragment);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof ArticlesFragment);
    }

    @Test
    public void privacyEntryShowsThePrivacyPageUnderItsTitle() {
        startApp();
        click(activity.findViewById(R.id.sidesheet_recycler), "Privacy");
        assertTrue(content() instanceof WebViewFragment);
        WebView web = content().requireView().findViewById(R.id.fragment_browser_web_content);
        // Only the end of the URL is checked, so the host may vary.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/datenschutz/"));
        assertEquals("Privacy", title());
    }

    @Test
    public void aboutEntryShowsTheImprintFromTheServer() {
        startApp();
        click(activity.findViewById(R.id.sidesheet_recycler), "About");
        assertTrue(content() instanceof AboutFragment);
        WebView web = content().requireView().findViewById(R.id.fragment_about_web);
        // The imprint is fetched, so the test waits until some HTML has reached the web view
        // before reading it.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // passed as it is, not as a URL-encoded data URL in which % and # would cut or garble it
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Stand-in Medical Publishers, Example Street 1"));
        assertTrue(page.contains("<p>Register #HRB 1234, owned 100% by its founders</p>"));
        assertEquals("About", title());
    }

    @Test
    public void failedFeedWithoutStoredCopyEndsInTheCallbacksError() {
        startApp();
        List<String> failed = new ArrayList<>();
        // A Server built on the running activity; its requests are observed only through the
        // callbacks built by failing().
        Server server = new Server(activity);
        // the stand-in knows no news-999; online, the failure goes straight to the callback
        server.fetchFeed(Server.getNewsArticleUrl("news-999"), null, failing(failed, "online"), Server.CACHE_NEVER);
        waitFor(() -> failed.contains("online"));
        // offline, with no stored copy: the 'no network' message, then the callback
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.fetchFeed(Server.getNewsArticleUrl("news-998"), null, failing(failed, "offline"), Server.CACHE_NEVER);
        waitFor(() -> failed.contains("offline"));
        // Offline, the error must still reach the callback, and the network-unavailable toast must
        // be the latest one shown.
        assertEquals(activity.getString(R.string.notification_network_unavilable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void articlesAndBrowserWithoutTheirItemLeaveWithAToast() {
        startApp();
        RSSItem item = new RSSItem();
        // An item with no fields set must make the article screen show the lack-of-data toast and
        // not stay as the content.
        activity.showFragment(ArticlesFragment.getInstance(ContentType.NEWS, null, new ArrayList<>(List.of(item))), true);
        idle();
        assertEquals(activity.getString(R.string.notification_lack_of_data), ShadowToast.getTextOfLatestToast());
        assertFalse(content() instanceof ArticlesFragment);
        // A browser given no URL must show the invalid-URL toast and not stay as the content.
        activity.showFragment(BrowserFragment.getInstance(null), true, BrowserFragment.TAG);
        idle();
        assertEquals("Invalid url.", ShadowToast.getTextOfLatestToast());
        assertFalse(content() instanceof BrowserFragment);
    }

    @Test
    public void articlesPausedBeforeTheirFeedArrivesLoadItWhenResumed() {
        startApp();
        String title = "Five questions to Dr. Anna Weber";
        waitFor(() -> texts(content().requireView()).contains(title));
        View home = content().requireView();
        texts(home);
        View row = find(home, title);
        // Climbs from the title's view to its first clickable ancestor, the row that opens the
        // article.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // queued behind the screen's start, so it is paused and resumed before its feed can arrive
        new Handler(Looper.getMainLooper()).post(() -> app.pause().resume());
        waitFor(() -> content() instanceof ArticlesFragment && page() != null && find(page().requireView(), title) != null);
    }

    /** Opens the first top news from the home screen; returns its page once its feed has filled it. */
    private View openArticle() {
        startApp();
        // The home screen fills from its feed, so the test waits for the title to appear before
        // clicking it.
        waitFor(() -> find(content().requireView(), TITLE) != null);
        click(content().requireView(), TITLE);
        // The category label on the resumed page shows that its feed has arrived.
        waitFor(() -> content() instanceof ArticlesFragment && page() != null && find(page().requireView(), "POLITICS") != null);
        return page().requireView();
    }

    /** The article page the pager shows: the only resumed one. */
    private Fragment page() {
        // The child fragment manager also holds the pages the pager keeps beside the shown one. A
        // null result means no page is resumed yet, which the waits treat as not ready because
        // they test page() != null first.
        for (Fragment fragment : content().getChildFragmentManager().getFragments()) {
            if (fragment.isResumed()) {
                return fragment;
            }
        }
        return null;
    }

    private static List<String> links(WebView body) {
        List<String> links = new ArrayList<>();
        // Collects each double-quoted href from the HTML last loaded with a base URL, in document
        // order; hrefs in single quotes are not matched.
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(shadowOf(body).getLastLoadDataWithBaseURL().data);
        while (href.find()) {
            links.add(href.group(1));
        }
        return links;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void doubleTap(View view) {
        // Two taps at one spot: down and up at 0 and 50 ms, then again at 150 and 200 ms, all
        // sharing the first down time, so the second down falls within Android's usual 300 ms
        // double-tap window.
        long t = SystemClock.uptimeMillis();
        for (long[] event : new long[][] {{t, MotionEvent.ACTION_DOWN}, {t + 50, MotionEvent.ACTION_UP},
                {t + 150, MotionEvent.ACTION_DOWN}, {t + 200, MotionEvent.ACTION_UP}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, event[0], (int) event[1], 40, 40, 0));
        }
        idle();
    }

    private static RequestCallback<RSSFeed> failing(List<String> failed, String name) {
        // Records the given name only on error; a result is ignored and leaves the list unchanged.
        return new RequestCallback<RSSFeed>() {
            @Override public void onResult(RSSFeed feed) {}
            @Override public void onError() { failed.add(name); }
        };
    }
}
