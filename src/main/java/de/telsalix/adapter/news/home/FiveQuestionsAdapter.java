/*
 * Shows a list of RSS items as rows, each with a circular image and a styled title; tapping a row
 * opens an article fragment for that item, along with the five-questions server URL. The adapter
 * keeps the hosting activity and the current items. setItems swaps in a new item set and redraws
 * every row.
 */
package de.telsalix.adapter.news.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSItem;
import de.telsalix.domain.RSSItems;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.appearance.TopCropTransformation;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.utils.Utils;

public class FiveQuestionsAdapter extends RecyclerView.Adapter<FiveQuestionsAdapter.ViewHolder> {

    private MainActivity mActivity;
    private RSSItems mItems;

    public FiveQuestionsAdapter(MainActivity activity, RSSItems items) {
        mActivity = activity;
        mItems = items;
    }

    public void setItems(RSSItems items) {
        mItems = items;

        // The whole item set is replaced without computing a diff, so every row is redrawn; any
        // partial notify would leave stale rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from the list inside the RSSItems wrapper, so mItems must be non-null
        // before the RecyclerView asks for it.
        return mItems.items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_home_five_questions_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Context context = holder.iconView.getContext();
        RSSItem item = mItems.get(position);

        // MultiTransformation applies its transformations in the order given: the bitmap is first
        // cropped from the top, and that result is then clipped to a circle.
        MultiTransformation<Bitmap> transformations = new MultiTransformation<>(new TopCropTransformation(), new CircleCrop());

        GlideApp.with(holder.iconView).load(item.imagePath)
            .apply(RequestOptions.bitmapTransform(transformations))
            .into(holder.iconView);

        holder.textView.setText(Utils.getStyledTitle(context, item.title));

        // The lambda captures this position's item, and every bind sets a new listener, so a
        // recycled row always opens the item it currently shows.
        holder.itemView.setOnClickListener(v -> {
            ArticlesFragment fragment = ArticlesFragment.getInstance(
                    ContentType.NEWS, item,
                    Server.URL_NEWS_FIVE_QUESTIONS);

            mActivity.showFragment(fragment, true);
        });
    }

    
     /**
      * Looks up the icon and text views once per inflated row, so binding does not repeat
      * findViewById.
      */
     class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView textView;

        ViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }

}
