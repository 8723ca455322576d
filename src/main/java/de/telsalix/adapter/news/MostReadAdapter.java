/*
 * Shows a plain list of feed items as rows with a centre-cropped image, a styled title and a
 * divider, and opens an article screen on tap. setItemList stores the list and triggers a full
 * redraw, and the bind step reads from that stored list. The activity is obtained by casting the
 * row's context, so the RecyclerView must be hosted in a MainActivity context, or the cast throws
 * ClassCastException on tap.
 */
package de.telsalix.adapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.utils.Utils;

import java.util.List;

public class MostReadAdapter extends RecyclerView.Adapter<MostReadAdapter.ViewHolder> {

    /**
     * Null until setItemList is called, which getItemCount treats as zero rows. The caller's list
     * is stored as given, so later changes to it reach the screen only after another notify.
     */
    private List<RSSItem> mItemList;

    public void setItemList(List<RSSItem> itemList) {
        this.mItemList = itemList;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_most_read_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final RSSItem rssItem = mItemList.get(position);

        // The placeholder drawable is shown until Glide has the image to display.
        GlideApp.with(holder.imageView)
                .load(rssItem.imagePath)
                .centerCrop()
                .placeholder(R.drawable.ic_image_placeholder)
                .into(holder.imageView);

        holder.textView.setText(Utils.getStyledTitle(context, rssItem.title));

        // Example with three items: dividers at positions 0 and 1, none at 2. Both branches are
        // needed because recycled holders keep their last visibility.
        if (position < mItemList.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // The context is captured at bind time and cast to MainActivity when tapped.
        holder.itemView.setOnClickListener(v -> {
            String path = Server.URL_NEWS_MOST_READ;
            ArticlesFragment fragment = ArticlesFragment.getInstance(ContentType.NEWS, rssItem, path);
            ((MainActivity) context).showFragment(fragment, true);
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private TextView textView;

        private View dividerView;

        ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
