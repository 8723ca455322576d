/*
 * Feeds a blog's items into a RecyclerView that mixes two row kinds: an item with an empty itemId
 * becomes the description header, and any other item becomes an article row. Which headers are
 * expanded is kept as a set of itemIds in the adapter. The description holder's click toggles that
 * set, and the set is saved through onSaveInstanceState and restored through setItems. Article
 * taps are turned from positions back into RSSItems for the OnArticleClickedListener.
 */
package de.telsalix.adapter.blogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.domain.RSSItem;
import de.telsalix.utils.DateUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class BlogsArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements BlogArticlesViewHolder.ItemClickedListener, BlogDescriptionViewHolder.DescriptionExpandedListener {

    /**
     * Bundle key for the expanded itemIds. onSaveInstanceState writes under it, and setItems reads
     * it back.
     */
    private static final String STATE_EXPANDED_ITEMS = "SATE_EXPANDED_ITEMS";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ITEM_TYPE_DESCRIPTION, ITEM_TYPE_ARTICLE})
    private @interface ItemType {}

    private static final int ITEM_TYPE_DESCRIPTION = 0;
    private static final int ITEM_TYPE_ARTICLE = 1;

    private LayoutInflater mInflater;
    private List<RSSItem> mItems = new ArrayList<>();
    /**
     * Holds the itemIds of expanded description rows. Ids are used rather than positions, so the
     * saved list does not depend on row order.
     */
    private Set<String> mExpandedItemsIds = new HashSet<>();

    private OnArticleClickedListener mInteractionListener;


    public BlogsArticlesAdapter(@NonNull Context context, @NonNull OnArticleClickedListener listener) {
        mInflater = LayoutInflater.from(context);
        mInteractionListener = listener;
    }

    public void setItems(@NonNull List<RSSItem> items, @Nullable Bundle savedInstanceState) {
        // Expansion is reset on every call. Only a Bundle that holds STATE_EXPANDED_ITEMS brings
        // ids back, so passing null collapses every header.
        mExpandedItemsIds.clear();

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_EXPANDED_ITEMS)){
            // requireNonNull throws if the key is present but holds no string list.
            List<String> expandedItemsIds = Objects.requireNonNull(savedInstanceState.getStringArrayList(STATE_EXPANDED_ITEMS));
            mExpandedItemsIds.addAll(expandedItemsIds);
        }
        // The caller's list is kept by reference, not copied.
        mItems = items;
        notifyDataSetChanged();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The set is copied into an ArrayList because the Bundle call used here stores string
        // lists, not sets.
        outState.putStringArrayList(STATE_EXPANDED_ITEMS, new ArrayList<>(mExpandedItemsIds));
    }

    @ItemType
    @Override
    public int getItemViewType(int position) {
        // The row kind comes from itemId alone: null or "" gives the description header, while for
        // example an itemId of "a1" gives an article row.
        return TextUtils.isEmpty(mItems.get(position).itemId) ? ITEM_TYPE_DESCRIPTION : ITEM_TYPE_ARTICLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, @ItemType int viewType) {
        switch (viewType) {
            case ITEM_TYPE_DESCRIPTION:
                View rootView = mInflater.inflate(R.layout.list_item_blog_description, parent, false);
                return new BlogDescriptionViewHolder(rootView, this);
            case ITEM_TYPE_ARTICLE:
                rootView = mInflater.inflate(R.layout.list_item_blog_articles, parent, false);
                return new BlogArticlesViewHolder(rootView, this);
            default:
                // Unreachable while getItemViewType returns only the two constants.
                throw new IllegalArgumentException("Unsupported item type.");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RSSItem item = mItems.get(position);

        // The type is recomputed from the item, so the cast below matches the holder created for
        // this view type.
        @ItemType int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_TYPE_DESCRIPTION:
                String imagePath = item.imagePath;
                String description = item.description;

                boolean isExpanded = mExpandedItemsIds.contains(item.itemId);

                ((BlogDescriptionViewHolder) holder).bind(imagePath, description, isExpanded);
                break;
            case ITEM_TYPE_ARTICLE:
                String title = item.title;
                // An empty pubDate becomes null, which the holder turns into a hidden date view.
                String date = TextUtils.isEmpty(item.pubDate) ? null : DateUtils.getDateValueForUI(item.pubDate);
                description = item.description;

                ((BlogArticlesViewHolder) holder).bind(title, date, description);
                break;
            default:
                throw new IllegalArgumentException("Unsupported item type.");
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onDescriptionExpanded(int position) {
        RSSItem item = mItems.get(position);
        if (mExpandedItemsIds.contains(item.itemId)) {
            mExpandedItemsIds.remove(item.itemId);
        } else {
            mExpandedItemsIds.add(item.itemId);
        }
        // Rebinds only this row, which rereads the set and passes the new isExpanded to bind.
        notifyItemChanged(position);
    }

    @Override
    public void onBlogArticleClicked(int position) {
        // The position comes from getAdapterPosition at tap time, so it indexes the current
        // mItems.
        mInteractionListener.onArticleClicked(mItems.get(position));
    }


    public interface OnArticleClickedListener {
        void onArticleClicked(@NonNull RSSItem item);
    }
}
