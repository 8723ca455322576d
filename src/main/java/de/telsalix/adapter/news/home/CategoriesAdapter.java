/*
 * Each row of news_home_category_item binds one RSSItem: Glide loads its imagePath into the image,
 * its title fills the text, and a tap asks the MainActivity to show a NewsThemaFragment for its
 * itemId. The rows always reflect the RSSItems last given to the constructor or to setItems.
 */
package de.telsalix.adapter.news.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.RSSItem;
import de.telsalix.domain.RSSItems;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.NewsThemaFragment;

/**
 * Adapter for the nested list inside the THEMES row of the news home list. Each row shows the
 * theme's image and title; a tap opens that theme's news.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private MainActivity mActivity;
    private RSSItems mItems;

    /**
     * getItemCount reads mItems.items without a check, so items must not be null here or in
     * setItems.
     */
    public CategoriesAdapter(MainActivity activity, RSSItems items) {
        mActivity = activity;
        mItems = items;
    }

    public void setItems(RSSItems items) {
        mItems = items;
        // No diff is computed, so every visible row is bound again from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_home_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RSSItem item = mItems.get(position);

        // Glide with a view follows the lifecycle of that view's host, and loading into a recycled
        // view replaces its earlier request, so a late image cannot land in a reused row.
        GlideApp.with(holder.imageView)
                .load(item.imagePath)
                .into(holder.imageView);
        holder.titleView.setText(item.title);

        // The listener captures this bind's item and is set again on every bind, so a recycled row
        // opens the theme it shows now.
        holder.itemView.setOnClickListener(v -> {
            NewsThemaFragment fragment = NewsThemaFragment.getInstance(item.itemId);
            mActivity.showFragment(fragment, true);
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
