/*
 * Shows a list of Media items in a swipeable ViewPager under a toolbar with an up arrow. Callers
 * open it through start, which packs the images and an optional title into the intent. onCreate
 * reads them back, builds the pager adapter, then installs the ActionBarController before setTitle
 * uses it. When no title is passed, a plural string resource chosen by the image count becomes the
 * title.
 */
package de.telsalix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import de.telsalix.R;
import de.telsalix.adapter.GalleryAdapter;
import de.telsalix.domain.Media;
import de.telsalix.ui.controller.ActionBarController;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.Objects;

public class GalleryActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    private ActionBarController mActionBarController;

    private ArrayList<Media> mImages;

    /**
     * The images travel as a parcelable list extra, so Media has to be Parcelable; the title may
     * be null or empty.
     */
    public static void start(Context context, ArrayList<Media> images, String title) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Read before setTitle runs, because setTitle needs mImages.size() when no title was
        // passed.
        mImages = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        ViewPager viewPager = findViewById(R.id.activity_gallery_viewpager);
        viewPager.setAdapter(new GalleryAdapter(mImages));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Has to run before setTitle, which reads the controller that initActionBar installs.
        initActionBar();
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }

    private void initActionBar() {
        setActionBarController(new ActionBarController(this));
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the gallery screen to the IOLSession analytics session under a fixed screen name
        // each time onStart runs, so returning to the screen counts again.
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Gallery", null);
    }

    public ActionBarController getActionBarController() {
        return mActionBarController;
    }

    public void setActionBarController(ActionBarController actionBarController) {
        mActionBarController = actionBarController;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key and closes this screen; the item is
        // still passed on to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overloads Activity.setTitle(CharSequence); the String call in onCreate resolves here and
     * routes the text through the ActionBarController. A null or empty title falls back to the
     * plurals resource, so with 3 images getQuantityString picks the form for quantity 3.
     */
    private void setTitle(String title) {
        getActionBarController().setTitle(TextUtils.isEmpty(title)
                ? getResources().getQuantityString(R.plurals.gallery_title, mImages.size())
                : title);
    }
}
