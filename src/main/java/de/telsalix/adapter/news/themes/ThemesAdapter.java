/*
 * Lists news themes in a RecyclerView whose first row is a header holding a nested grid of letter
 * filters, and whose other rows each show one theme with image and title. Setting the feed or the
 * filter runs updateData, which rebuilds mItemList. The header's ThemesFiltersAdapter calls back
 * onFilterClick, which sets the filter and rebuilds again; each rebind of the header pushes the
 * feed and current filter back into that nested adapter. Tapping a theme opens a NewsThemaFragment
 * for its id. setAvailableWidth must be called before the header is created, since the filter grid
 * is sized from it.
 */
package de.telsalix.adapter.news.themes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.appearance.GridSpaceDecoration;
import de.telsalix.ui.fragment.NewsThemaFragment;
import de.telsalix.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThemesFiltersAdapter.OnFilterClickListener {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ITEM_FILTER, ITEM_THEME})
    private @interface ItemType {}
    private static final int ITEM_FILTER = 0;
    private static final int ITEM_THEME = 1;

    /**
     * Cell width of one filter letter and the least gap between cells, both converted to pixels,
     * used to lay out the filter grid.
     */
    private final int FILTERS_ITEM_SIZE = Utils.dpToPx(42);
    private final int FILTERS_MIN_INTERNAL_SPACE = Utils.dpToPx(10);

    private List<RSSItem> mItemList = new ArrayList<>();
    private RSSFeed mFeed;
    private String mFilter;
    /**
     * Width in pixels the header may use; read only when a FiltersViewHolder is constructed.
     */
    private int mAvailableWidth;

    public void setRssFeed(RSSFeed feed) {
        mFeed = feed;
        updateData();
    }

    public void setFilter(String filter) {
        mFilter = filter;
        updateData();
    }

    public void setAvailableWidth(int availableWidth) {
        // Triggers no rebind, so a later change reaches only header holders created afterwards.
        mAvailableWidth = availableWidth;
    }

    public String getFilter() {
        return mFilter;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the filter header at position 0; with no themes the count is 0, so
        // the header is not shown either, which also happens when a filter matches nothing.
        return mItemList.isEmpty() ? 0 : mItemList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @ItemType int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM_FILTER:
                View filterItem = inflater.inflate(R.layout.news_themes_filter_header_item, parent, false);
                return new FiltersViewHolder(filterItem);
            case ITEM_THEME:
                View themeItem = inflater.inflate(R.layout.news_themes_item, parent, false);
                return new ThemeViewHolder(themeItem);
            default:
                throw new IllegalArgumentException("Unsupported item type.");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_FILTER:
                final FiltersViewHolder filtersViewHolder = (FiltersViewHolder) holder;
                filtersViewHolder.adapter.setRssFeed(mFeed);
                filtersViewHolder.adapter.setFilter(mFilter);
                break;
            case ITEM_THEME:
                final ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
                final Context context = themeViewHolder.itemView.getContext();
                // Minus one because position 0 is the header.
                final RSSItem item = mItemList.get(position - 1);
                GlideApp.with(themeViewHolder.imageView)
                        .load(item.imagePath)
                        .into(themeViewHolder.imageView);
                themeViewHolder.titleView.setText(item.title);
                themeViewHolder.itemView.setOnClickListener(view -> {
                    NewsThemaFragment newsDetailsFragment = NewsThemaFragment.getInstance(item.itemId);
                    ((MainActivity) context).showFragment(newsDetailsFragment, true);
                });
                break;
            default:
                throw new IllegalArgumentException("Unsupported item type.");
        }
    }

    private void updateData() {
        mItemList.clear();
        if (mFeed != null) {
            if (mFilter == null) {
                // Without a filter, at most the first 19 themes are shown: with 5 themes all 5,
                // with 40 themes items 0 to 18.
                mItemList.addAll(mFeed.themes.items.subList(0, Math.min(19, mFeed.themes.items.size())));
            } else {
                for (RSSItem item : mFeed.themes.items) {
                    // The filter letter is made by uppercasing a title's first character, so each
                    // title is uppercased the same way before the prefix test.
                    if (item.title.toUpperCase().startsWith(mFilter)) {
                        mItemList.add(item);
                    }
                }
            }
        }

        // Notifies even when mFeed is null, so the cleared list is shown.
        notifyDataSetChanged();
    }

    @Override
    public void onFilterClick(String filter) {
        setFilter(filter);
    }

    @Override
    @ItemType
    public int getItemViewType(int position) {
        // Only position 0 is the filter header.
        return position > 0 ? ITEM_THEME : ITEM_FILTER;
    }

    class FiltersViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private ThemesFiltersAdapter adapter;

        FiltersViewHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.filters);
            // The same padding is assumed on both sides, so twice the left padding is taken off.
            int padding = recyclerView.getPaddingLeft();
            final int availableWidth = mAvailableWidth - (padding * 2);
            // as many filter cells per row as fit with at least the minimum spacing between them
            final int spanCount = (FILTERS_MIN_INTERNAL_SPACE + availableWidth) / (FILTERS_ITEM_SIZE + FILTERS_MIN_INTERNAL_SPACE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), spanCount);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The first cell, the "all" entry, spans three columns; each letter takes one.
                    return (position == 0) ? 3 : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);

            // Example: 1000 px available, 84 px cells and a 20 px minimum gap give spanCount = (20
            // + 1000) / 104 = 9, free space 1000 - 756 = 244, and 244 / 8 gaps = 30 px between
            // cells.
            int freeSpace = availableWidth - (FILTERS_ITEM_SIZE * spanCount);
            int internalSpace = freeSpace / (spanCount - 1);
            recyclerView.addItemDecoration(new GridSpaceDecoration(internalSpace));

            // This adapter is the filter listener, so a tapped letter comes back through
            // onFilterClick.
            adapter = new ThemesFiltersAdapter(ThemesAdapter.this);
            recyclerView.setAdapter(adapter);
        }
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
