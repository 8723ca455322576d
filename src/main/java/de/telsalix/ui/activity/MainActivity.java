/*
 * Hosts the app's content fragments in a single container beside a navigation drawer (the
 * sidesheet). A sidesheet callback maps each menu entry to a fragment that showFragment swaps into
 * the container. The top-left toolbar button opens the drawer while the fragment back stack is
 * empty and acts as back otherwise, with updatedNavButtonState and showFragment keeping that
 * indicator in step with the stack. Between onStart and onStop the activity listens to
 * LoginRepository to toast failed logins, and it asks for camera permission before the QR scanner
 * opens and turns scanned text into an article or browser screen.
 */
package de.telsalix.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import de.telsalix.R;
import de.telsalix.adapter.SidesheetAdapter;
import de.telsalix.db.ILoginListener;
import de.telsalix.db.LoginRepository;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.domain.ContentType;
import de.telsalix.ui.fragment.AboutFragment;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.ui.fragment.BaseFragment;
import de.telsalix.ui.fragment.BlogsHomeFragment;
import de.telsalix.ui.fragment.BookmarksFragment;
import de.telsalix.ui.fragment.BrowserFragment;
import de.telsalix.ui.fragment.LoginFragment;
import de.telsalix.ui.fragment.PrintHomeFragment;
import de.telsalix.ui.fragment.QrCodeScannerFragment;
import de.telsalix.ui.fragment.SearchFragment;
import de.telsalix.ui.fragment.jobs.JobsSearchFragment;
import de.telsalix.ui.fragment.news.FiveQuestionsFragment;
import de.telsalix.ui.fragment.news.MostReadFragment;
import de.telsalix.ui.fragment.news.NewsByCategoryFragment;
import de.telsalix.ui.fragment.news.NewsByPeriodFragment;
import de.telsalix.ui.fragment.news.NewsHomeFragment;
import de.telsalix.ui.fragment.news.ProContraFragment;
import de.telsalix.ui.fragment.news.ThemesFragment;
import de.telsalix.ui.fragment.news.WebViewFragment;
import de.telsalix.utils.NavigationUtils;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements ILoginListener {

    /**
     * Links the camera permission prompt started by the SCANNER entry to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_SCANNER_PERMISSION = 301;

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Maps each sidesheet entry to a new root fragment shown without back stack, so it replaces
     * the current screen and history. Entries that produce no fragment here, LOGIN and SCANNER
     * while permission is missing, only close the drawer.
     */
    private SidesheetAdapter.Callback mOnNavigationItemClickListener = new SidesheetAdapter.Callback() {
        @Override
        public void onMenuItemClick(SidesheetMenuItem menuItem) {
            BaseFragment fragment = null;
            switch (menuItem) {
                case JOBS:
                    fragment = JobsSearchFragment.newInstance();
                    break;
                case NEWS_MAIN:
                {
                    fragment = NewsHomeFragment.newInstance(MainActivity.this);
                } break;
                case NEWS_CATEGORIES:
                    fragment = NewsByCategoryFragment.newInstance(MainActivity.this);
                    break;
                case NEWS_WEEK:
                    fragment = NewsByPeriodFragment.newInstance(MainActivity.this);
                    break;
                case NEWS_FIVE_QUESTIONS:
                    fragment = FiveQuestionsFragment.newInstance(MainActivity.this);
                    break;
                case NEWS_THEMEN:
                    fragment = ThemesFragment.newInstance(MainActivity.this);
                    break;
                case NEWS_PRO_CONTRA:
                    fragment = ProContraFragment.newInstance(MainActivity.this);
                    break;
                case NEWS_MOST_READ:
                    fragment = MostReadFragment.newInstance(MainActivity.this);
                    break;
                case PRINT:
                    fragment = new PrintHomeFragment();
                    break;
                case BLOGS:
                    fragment = new BlogsHomeFragment();
                    break;
                case BOOKMARKS:
                    fragment = new BookmarksFragment();
                    break;
                case SCANNER:
                    // Without camera permission nothing is shown yet; the scanner fragment is
                    // opened from onRequestPermissionsResult once the user grants access.
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // the result is handled in onRequestPermissionsResult
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_SCANNER_PERMISSION);

                    } else {
                        fragment = QrCodeScannerFragment.newInstance();
                    }
                    break;
                case LOGIN:
                    // Login goes through LoginFragment.show with the fragment manager, leaving the
                    // content container and its current fragment untouched.
                    LoginFragment.show(MainActivity.this.getSupportFragmentManager());
                    break;
                case PRIVACY:
                    fragment = WebViewFragment.newInstance("https://www.aerzteverlag.de/datenschutz/",
                            getString(R.string.menu_privacy));
                    break;
                case ABOUT:
                    fragment = new AboutFragment();
                    break;
            }

            // A null fragment means the entry was handled some other way, so nothing is replaced.
            if (fragment != null) {
                showFragment(fragment, false);
            }

            // The drawer closes for every entry, including the ones that only start a prompt or
            // the login screen.
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        final ActionBar ab = Objects.requireNonNull(getSupportActionBar());
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle is kept for its indicator flag, which onOptionsItemSelected reads to choose
        // between opening the drawer and going back.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0);
        // Locking closed stops the user from swiping the drawer open; it still opens
        // programmatically through openDrawer from the toolbar button.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.syncState();

        // Custom drawer icon, which setDrawerIndicatorEnabled(true) applies again whenever the
        // indicator is switched back on.
        mToolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);

        // Only on a fresh start; after recreation the fragment manager restores the previous
        // content, and adding the home fragment again would replace it.
        if (savedInstanceState == null) {
            showFragment(NewsHomeFragment.newInstance(MainActivity.this), false);
        }

        // Matches the toolbar button to the back stack, which may already hold entries restored
        // after recreation.
        updatedNavButtonState();

        // The sidesheet logo reuses the NEWS_MAIN path, so it opens the news home screen as a new
        // root and closes the drawer like the menu entry.
        findViewById(R.id.sidesheet_logo).setOnClickListener(view -> {
            mOnNavigationItemClickListener.onMenuItemClick(SidesheetMenuItem.NEWS_MAIN);
        });

        RecyclerView sidesheetRecycler = findViewById(R.id.sidesheet_recycler);
        sidesheetRecycler.setNestedScrollingEnabled(false);
        // Each entry carries the SidesheetMenuItem the callback switches on; the news entries are
        // nested under one group, and divider items separate the blocks.
        sidesheetRecycler.setAdapter(new SidesheetAdapter(mOnNavigationItemClickListener,
                new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_jobs, R.string.common_jobs, SidesheetMenuItem.JOBS),
                new SidesheetAdapter.GroupItem(R.drawable.sidesheet_ic_news, R.string.common_news,
                        new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_news_main,
                                SidesheetMenuItem.NEWS_MAIN),
                        new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_news_themes,
                                SidesheetMenuItem.NEWS_THEMEN),
                        new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_news_categories,
                                SidesheetMenuItem.NEWS_CATEGORIES),
                        new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_news_week,
                                SidesheetMenuItem.NEWS_WEEK),
                        new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_news_five_questions,
                                SidesheetMenuItem.NEWS_FIVE_QUESTIONS),
                        new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_news_pro_contra,
                                SidesheetMenuItem.NEWS_PRO_CONTRA),
                        new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_news_most_read,
                                SidesheetMenuItem.NEWS_MOST_READ)),
                new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_print, R.string.common_print, SidesheetMenuItem.PRINT),
                new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_blogs, R.string.common_blogs, SidesheetMenuItem.BLOGS),
                new SidesheetAdapter.DividerItem(),
                new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_bookmarks, R.string.menu_bookmarks, SidesheetMenuItem.BOOKMARKS),
                new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_scanner, R.string.menu_scanner, SidesheetMenuItem.SCANNER),
                new SidesheetAdapter.DividerItem(),
                new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_login, SidesheetMenuItem.LOGIN),
                new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_privacy, SidesheetMenuItem.PRIVACY),
                new SidesheetAdapter.MenuItem(R.drawable.sidesheet_ic_placeholder, R.string.menu_about, SidesheetMenuItem.ABOUT))
        );
    }

    /**
     * By default activity indicator in left top bar is set enabled (set to drawer menu).
     * Use this function to change view of left top indicator.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        mDrawerToggle.setDrawerIndicatorEnabled(enabled);
        // Only the enabled state reapplies the custom drawer icon set in onCreate; disabling
        // leaves whatever icon the toggle shows.
        if (enabled) {
            mToolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so login results are only handled while the
        // activity is started.
        LoginRepository.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoginRepository.getInstance().removeListener(this);
    }

    @Override
    public void onLoginResult(boolean success, String message) {
        // A request that failed has no message (null), and a toast without text cannot be shown.
        if (!success && message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPasswordResetResult(boolean success, String message) {
        // not used
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the indicator is on (empty back stack) the button opens or closes the drawer;
        // otherwise it runs the same back handling as the key. Either way the event is consumed.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }

            } else {
                onBackPressed();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, null, null);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        showFragment(fragment, addToBackStack, tag, null);
    }

    /**
     * With addToBackStack false the content is replaced without history, so Back afterwards closes
     * the drawer or leaves the activity instead of returning to the previous fragment. The tag
     * lets the fragment be found later, as onBackPressed does for the browser.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, String tag, @Nullable String backStackName) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            // Slide animations, including the pop pair played when this entry is popped, are only
            // set for stacked transactions.
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.addToBackStack(backStackName);
        }
        transaction.replace(R.id.activity_main_content, fragment, tag);
        transaction.commit();

        // commit runs asynchronously, so the count below still excludes this entry: on the first
        // stacked fragment it reads 0 and the drawer icon is switched to back; with entries
        // already stacked the indicator is already off.
        if (addToBackStack) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setDrawerIndicatorEnabled(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the scanner request is handled here; any other request code goes to the superclass.
        if (requestCode == REQUEST_SCANNER_PERMISSION) {
            // An empty grantResults, as when the prompt is cancelled, falls through to the
            // rationale check the same way a denial does.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFragment(QrCodeScannerFragment.newInstance(), false);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(findViewById(android.R.id.content),
                        R.string.notification_camera_permission, Snackbar.LENGTH_LONG)
                        .setAction(R.string.action_settings,
                                view -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:de.telsalix"))))
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first and the back stack stays untouched.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);

        } else {
            // A visible BrowserFragment, found by the tag processQrCodeData gives it, gets the
            // first chance to consume Back; only when it returns false does the activity pop the
            // stack or finish.
            Fragment browserFrag = getSupportFragmentManager().findFragmentByTag(BrowserFragment.TAG);

            if (browserFrag != null && browserFrag.isVisible() && browserFrag instanceof BrowserFragment) {
                boolean webViewHandledBackPressed = ((BrowserFragment) browserFrag).onBackPressed();
                if (!webViewHandledBackPressed) {
                    super.onBackPressed();
                }

            } else {
                super.onBackPressed();
            }

            // Re-evaluated after each back press outside the drawer so the drawer icon returns
            // once the last stacked fragment is gone.
            updatedNavButtonState();
        }
    }

    /**
     * Set state of left top indicator in depend of existence of back stack.
     * If back stack is empty indicator is set enabled (drawer menu icon). Otherwise - disabled.
     */
    private void updatedNavButtonState() {
        setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    public void showSearch() {
        // Search is stacked, so Back returns to the previous screen and the toolbar shows back
        // instead of the drawer icon.
        showFragment(SearchFragment.newInstance(), true);
    }

    /**
     * Picks the screen from the scanned text: news and blog URLs open an article whose id is taken
     * from the URL, and any other text opens in the in-app browser under BrowserFragment.TAG.
     * Every result is stacked, and the transaction is posted to the main looper, so it runs on the
     * UI thread whatever thread calls this, after the current call returns.
     */
    public void processQrCodeData(String text) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (NavigationUtils.isNewsUrl(text)) {
            String id = NavigationUtils.extractArticleId(text);
            BookmarkableItem item = new BookmarkableItem();
            // The extracted id doubles as title and item id for the article item.
            item.title = id;
            item.bookmarkType = BookmarkableItem.BookmarkTypes.NEWS_ARTICLE;
            item.url = text;
            item.itemId = id;
            handler.post(() -> showFragment(ArticlesFragment.getInstance(ContentType.NEWS, item, ""), true));

        } else if (NavigationUtils.isBlogsUrl(text)) {
            String id = NavigationUtils.extractArticleId(text);
            BookmarkableItem item = new BookmarkableItem();
            item.title = id;
            item.bookmarkType = BookmarkableItem.BookmarkTypes.BLOG_ARTICLE;
            item.url = text;
            item.itemId = id;
            handler.post(() -> showFragment(ArticlesFragment.getInstance(ContentType.BLOG_ARTICLE, item, ""), true));

        } else {
            BookmarkableItem item = new BookmarkableItem();
            // For text that is not a known article URL, the raw text serves as title, URL and id
            // alike.
            item.title = text;
            item.bookmarkType = BookmarkableItem.BookmarkTypes.EXTERNAL_URL;
            item.url = text;
            item.itemId = text;
            handler.post(() -> showFragment(BrowserFragment.getInstance(item), true, BrowserFragment.TAG));
        }
    }

    /**
     * Identifiers the sidesheet entries hand back to the callback; a value without a case in the
     * callback's switch only closes the drawer.
     */
    public enum SidesheetMenuItem {
        JOBS,
        NEWS_MAIN,
        NEWS_CATEGORIES,
        NEWS_WEEK,
        NEWS_FIVE_QUESTIONS,
        NEWS_THEMEN,
        NEWS_PRO_CONTRA,
        NEWS_MOST_READ,
        PRINT,
        BLOGS,
        BOOKMARKS,
        SCANNER,
        LOGIN,
        PRIVACY,
        ABOUT
    }
}
