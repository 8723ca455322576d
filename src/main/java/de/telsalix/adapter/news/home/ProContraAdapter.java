/*
 * Supplies the pages of a ViewPager showing pro and contra debates: each page shows a question,
 * the two position titles and two round avatars, and a tap opens the debate in an ArticlesFragment
 * through the hosting MainActivity. Pages are inflated fresh in instantiateItem, attached to the
 * container and returned as their own key object. destroyItem detaches that object again, and
 * isViewFromObject matches it by equality. setItems swaps the backing list and notifies the pager.
 */
package de.telsalix.adapter.news.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.appearance.TopCropTransformation;
import de.telsalix.ui.fragment.ArticlesFragment;

import java.util.ArrayList;

public class ProContraAdapter extends PagerAdapter {

    /**
     * Hosting activity, used only to push the detail fragment when a page is tapped.
     */
    private MainActivity mActivity;
    private ArrayList<RSSItem> mItems;

    public ProContraAdapter(MainActivity activity, ArrayList<RSSItem> rssItems) {
        mActivity = activity;
        mItems = rssItems;
    }

    public void setItems(ArrayList<RSSItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.news_home_pro_contra_item, container, false);
        // position must lie within mItems, which getCount reports; the item is final so the click
        // lambda keeps the one shown on this page.
        final RSSItem item = mItems.get(position);
        TextView question = root.findViewById(R.id.question);
        ImageView avatar1 = root.findViewById(R.id.avatar1);
        ImageView avatar2 = root.findViewById(R.id.avatar2);
        TextView pro = root.findViewById(R.id.pro);
        TextView contra = root.findViewById(R.id.contra);
        question.setText(item.title);

        pro.setText(item.proTitle);
        contra.setText(item.contraTitle);

        // One transformation is shared by both avatar loads: each image is first cropped from the
        // top, then the result is cut into a circle.
        MultiTransformation transformation = new MultiTransformation<>(new TopCropTransformation(), new CircleCrop());
        GlideApp.with(avatar1)
                .load(item.proImage)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(avatar1);

        GlideApp.with(avatar2)
                .load(item.contraImage)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(avatar2);

        root.setOnClickListener(v -> {
            // The article screen receives the tapped item together with the pro/contra news
            // endpoint.
            ArticlesFragment newsDetailsFragment = ArticlesFragment.getInstance(ContentType.NEWS, item, Server.URL_NEWS_PRO_CONTRA);
            mActivity.showFragment(newsDetailsFragment, true);
        });

        // The pager needs the page attached here; the returned view is the key object later handed
        // to destroyItem and isViewFromObject.
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }
}
