/*
 * Shows the items of one feed as rows, each with a round avatar, a styled title and a divider, and
 * opens an article screen when a row is tapped. setData stores the feed and asks the list to
 * redraw, and getItemCount and onBindViewHolder then read items from that stored feed. ViewHolder
 * looks up the row's views once per inflated row, so binding only fills them in. The activity
 * given to the constructor is the one that shows the article fragment on tap.
 */
package de.telsalix.adapter.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.appearance.TopCropTransformation;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.utils.Utils;

public class FiveQuestionsRecyclerAdapter extends RecyclerView.Adapter<FiveQuestionsRecyclerAdapter.ViewHolder> {

    private MainActivity mActivity;
    /**
     * Stays null until setData is called; getItemCount reports zero while it is null, so no row is
     * bound before a feed arrives.
     */
    private RSSFeed mFeed;

    public FiveQuestionsRecyclerAdapter(MainActivity activity) {
        mActivity = activity;
    }

    public void setData(RSSFeed feed) {
        mFeed = feed;

        // A full refresh: every visible row is rebound, because no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFeed == null ? 0 : mFeed.items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_five_questions_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();
        final RSSItem rssItem = mFeed.items.get(position);

        // MultiTransformation applies its parts in order, so the top-crop transformation runs
        // first and the circle crop is cut from its result.
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new TopCropTransformation(), new CircleCrop());
        GlideApp.with(holder.avatarView)
                .load(rssItem.imagePath)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(holder.avatarView);
        holder.textView.setText(Utils.getStyledTitle(context, rssItem.title));

        // Draws the divider only between rows. With three items, positions 0 and 1 show it and
        // position 2 hides it. Both branches set visibility because holders are recycled, and a
        // hidden divider would otherwise stay hidden on reuse.
        if (position < getItemCount() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // The lambda captures this binding's rssItem, and each bind replaces the listener, so a
        // recycled row opens the item it currently shows.
        holder.rootView.setOnClickListener(v -> {
            String path = Server.URL_NEWS_FIVE_QUESTIONS;
            ArticlesFragment fragment = ArticlesFragment.getInstance(ContentType.NEWS, rssItem, path);
            mActivity.showFragment(fragment, true);
        });
    }

    /**
     * Caches the row's child views so onBindViewHolder does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private ImageView avatarView;

        private TextView textView;

        private View dividerView;

        ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.root);
            avatarView = itemView.findViewById(R.id.avatar);
            textView = itemView.findViewById(R.id.text);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
