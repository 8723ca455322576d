/*
 * Supplies the pages of the top news ViewPager: each page shows a headline and its image, and a
 * tap opens an ArticlesFragment through MainActivity. The adapter holds two lists: mItems with the
 * pages to show, and mAllItems with the wider set handed to the detail screen. setItems replaces
 * both together before notifying the pager. Each page view is its own key object, so destroyItem
 * removes it directly and isViewFromObject compares by equality.
 */
package de.telsalix.adapter.news.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSItem;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.ArticlesFragment;

import java.util.ArrayList;

public class TopNewsAdapter extends PagerAdapter {

    private MainActivity mActivity;
    private ArrayList<RSSItem> mItems;
    /**
     * Passed to ArticlesFragment on tap, so the detail screen receives this whole list and not
     * only the pager's items.
     */
    private ArrayList<RSSItem> mAllItems;

    TopNewsAdapter(MainActivity activity, ArrayList<RSSItem> rssItems, ArrayList<RSSItem> allRssItems) {
        mActivity = activity;
        mItems = rssItems;
        mAllItems = allRssItems;
    }

    public void setItems(ArrayList<RSSItem> rssItems, ArrayList<RSSItem> allRssItems) {
        mItems = rssItems;
        mAllItems = allRssItems;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.news_home_top_news_item, container, false);
        // Page count and index come from mItems only; mAllItems never decides which page is shown.
        final RSSItem item = mItems.get(position);
        TextView title = root.findViewById(R.id.title);
        ImageView image = root.findViewById(R.id.image);
        title.setText(item.title);
        GlideApp.with(image)
                .load(item.imagePath)
                .into(image);

        root.setOnClickListener(v -> {
            ArticlesFragment newsDetailsFragment = ArticlesFragment.getInstance(ContentType.NEWS, item, mAllItems);
            mActivity.showFragment(newsDetailsFragment, true);
        });

        // Attached before returning, because the returned view is the key object the pager later
        // gives back to destroyItem.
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
