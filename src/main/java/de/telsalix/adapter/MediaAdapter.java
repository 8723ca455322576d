/*
 * Builds one teaser page per media entry for a view pager. A video shows its preview image with a
 * play overlay, an image shows its file with a fullscreen overlay, and an optional caption is
 * rendered from HTML. Tapping a page opens the video player for a video. For an image, it opens
 * the gallery screen with only the image entries of the same list and the given title.
 */
package de.telsalix.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.Media;
import de.telsalix.ui.activity.GalleryActivity;
import de.telsalix.ui.activity.VideoActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends PagerAdapter {

    private FragmentActivity mActivity;
    private LayoutInflater mInflater;
    private List<Media> mMedias;
    private String mGalleryTitle;

    public MediaAdapter(FragmentActivity activity, List<Media> medias, String galleryTitle) {
        mActivity = activity;
        mMedias = medias;
        mInflater = LayoutInflater.from(activity);
        mGalleryTitle = galleryTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.page_news_media, container, false);

        Media media = mMedias.get(position);

        ImageView imageView = view.findViewById(R.id.page_news_media_image);
        ImageView fullscreenView = view.findViewById(R.id.page_news_media_fullscreen);
        ImageView playView = view.findViewById(R.id.page_news_media_play);
        TextView textView = view.findViewById(R.id.page_news_media_text);

        // Any other type matches no case, so no image is loaded and both overlays keep their
        // layout defaults.
        switch (media.type) {
            case VIDEO:
                GlideApp.with(imageView).load(media.image).into(imageView);
                // INVISIBLE rather than GONE keeps the hidden overlay's space in the layout.
                fullscreenView.setVisibility(View.INVISIBLE);
                playView.setVisibility(View.VISIBLE);
                break;

            case IMAGE:
                GlideApp.with(imageView).load(media.file).into(imageView);
                fullscreenView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.INVISIBLE);
                break;
        }

        // The caption is tested after HTML parsing, so markup with no visible text also hides the
        // text view.
        if (TextUtils.isEmpty(Html.fromHtml(media.text))) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(Html.fromHtml(media.text));
        }

        view.setOnClickListener(v -> {
            switch (media.type) {
                case VIDEO:
                    VideoActivity.start(mActivity, media.file);
                    break;

                case IMAGE:
                    // The gallery gets a freshly filtered list, so video entries never appear
                    // among its pages.
                    ArrayList<Media> imageMedias = new ArrayList<>();

                    for (Media m : mMedias) {
                        if (m.type == Media.MEDIATYPE.IMAGE) {
                            imageMedias.add(m);
                        }
                    }

                    GalleryActivity.start(mActivity, imageMedias, mGalleryTitle);
                    break;
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mMedias.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // View does not override equals, so this is an identity check against the view returned
        // from instantiateItem.
        return view.equals(object);
    }
}
