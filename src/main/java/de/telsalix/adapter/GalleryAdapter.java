/*
 * Builds one zoomable image page per media entry for a view pager, loading the entry's file with
 * Glide while a progress view is shown. A scale listener on each page multiplies the pinch factors
 * together. When the pager is a PhotoViewPager, it turns swiping off while the image is zoomed and
 * back on near the original scale. Pages are plain views, added to the container when created and
 * removed when destroyed.
 */
package de.telsalix.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.Media;
import de.telsalix.ui.widget.PhotoViewPager;

import java.util.List;

public class GalleryAdapter extends PagerAdapter {

    private List<Media> mImages;

    public GalleryAdapter(List<Media> images) {
        mImages = images;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_gallery_image, container, false);

        final View progressView = view.findViewById(R.id.page_gallery_image_progress);
        PhotoView photoView = view.findViewById(R.id.page_gallery_image_photoview);

        progressView.setVisibility(View.VISIBLE);

        // Both callbacks only hide the progress view and return false, so Glide still delivers the
        // result to the PhotoView as usual.
        GlideApp.with(photoView)
            .load(mImages.get(position).file)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressView.setVisibility(View.GONE);
                    return false;
                }
            })
            .into(photoView)
        ;

        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            // Each page keeps its own running total, starting at 1 for unzoomed; e.g. pinches of
            // 2.0 and then 0.5 give totals of 2.0 and then 1.0.
            private float cumulScaleFactor = 1.0f;

            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // The PhotoView doesn't report its zoom level, therefore we have to add up the scale factor.
                cumulScaleFactor *= scaleFactor;

                // Inside any other container type the image still zooms, but paging is left
                // untouched.
                if (container instanceof PhotoViewPager) {
                    ((PhotoViewPager) container).setPagingEnabled(isZoomedOut(cumulScaleFactor));
                }
            }

            // Compares with a tolerance, since the accumulated factor is rarely exactly 1.
            private boolean isZoomedOut(float zoom) {
                // With a tolerance of 0.01, a total of 1.005 counts as zoomed out and re-enables
                // paging, while 1.02 keeps paging off.
                return Math.abs(1.0f - zoom) < 0.01f;
            }
        });

        TextView textView = view.findViewById(R.id.page_gallery_image_text);
        String text = mImages.get(position).text;
        // A null or empty caption hides the text view with GONE, so it takes no space in the page.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        textView.setText(text);

        // The adapter must add the view to the container itself, and the returned view is also the
        // key object that isViewFromObject compares by identity.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
