/*
 * Adapts a flat list of RSS items to identical home rows, one BlogsHomeViewHolder per item. A row
 * tap's position is turned back into its RSSItem for the OnBlogClickedListener.
 */
package de.telsalix.adapter.blogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.domain.RSSItem;
import de.telsalix.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class BlogsHomeAdapter extends RecyclerView.Adapter<BlogsHomeViewHolder> implements BlogsHomeViewHolder.ItemClickedListener {

    private LayoutInflater mInflater;
    private List<RSSItem> mItems = new ArrayList<>();

    private OnBlogClickedListener mInteractionListener;


    public BlogsHomeAdapter(@NonNull Context context, @NonNull OnBlogClickedListener listener) {
        mInflater = LayoutInflater.from(context);
        mInteractionListener = listener;
    }

    /**
     * Keeps the caller's list by reference and redraws every row without diffing.
     */
    public void setItems(@NonNull List<RSSItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BlogsHomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one layout, so viewType is ignored.
        View rootView = mInflater.inflate(R.layout.list_item_blog_home, parent, false);
        return new BlogsHomeViewHolder(rootView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull BlogsHomeViewHolder holder, int position) {
        RSSItem item = mItems.get(position);
        holder.bind(
                item.imagePath,
                item.title,
                TextUtils.isEmpty(item.pubDate) ? null : DateUtils.getDateValueForUI(item.pubDate),
                item.description
        );
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onItemClicked(int position) {
        // The position is read from the holder at tap time, and the holder has already checked it
        // against NO_POSITION.
        mInteractionListener.onBlogClicked(mItems.get(position));
    }


    public interface OnBlogClickedListener {
        void onBlogClicked(@NonNull RSSItem item);
    }
}
