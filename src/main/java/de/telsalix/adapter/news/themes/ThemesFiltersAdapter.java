/*
 * Backs the grid of filter cells shown in the themes header: the first cell stands for all themes,
 * and each further cell for one initial letter found among the theme titles. setRssFeed derives
 * the distinct uppercase initials and sorts them with a German collator, and setFilter marks the
 * matching cell selected. A tap updates the selection locally, redraws, and passes the letter, or
 * null for all, to the OnFilterClickListener.
 */
package de.telsalix.adapter.news.themes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ThemesFiltersAdapter extends RecyclerView.Adapter<ThemesFiltersAdapter.ViewHolder> {

    public interface OnFilterClickListener {
        void onFilterClick(String filter);
    }

    private List<Item> mItemList = new ArrayList<>();
    private OnFilterClickListener mListener;
    /**
     * null means no letter filter, which selects the first cell.
     */
    private String mSelectedFilter = null;
    /**
     * German collation places umlaut letters such as Ä next to their base letter instead of after
     * Z, as plain character order would.
     */
    private Collator mUmlautCollator = Collator.getInstance(Locale.GERMAN);

    ThemesFiltersAdapter(OnFilterClickListener listener) {
        this.mListener = listener;
    }

    void setFilter(String filter) {
        this.mSelectedFilter = filter;
        notifyDataSetChanged();
    }

    void setRssFeed(RSSFeed feed) {
        mItemList.clear();
        // Builds the initials from scratch on every call; ThemesAdapter calls this on each header
        // bind.
        for (RSSItem item: feed.themes.items) {
            String letter = item.title.substring(0, 1).toUpperCase();
            boolean containsChar = false;
            // A linear search keeps each initial once; e.g. the titles Apfel, Auto and Bahn yield
            // A and B.
            for (Item filterItem: mItemList) {
                if (filterItem.letter.equals(letter)) {
                    containsChar = true;
                    break;
                }
            }
            if (!containsChar) {
                mItemList.add(new Item(letter));
            }
        }
        Collections.sort(mItemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the "all" cell; with no initials nothing is shown.
        return mItemList.isEmpty() ? 0 : mItemList.size() + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_themes_filters_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position == 0) {
            holder.textView.setText(R.string.news_themes_all);
            holder.textView.setSelected(mSelectedFilter == null);
        } else {
            final Item item = mItemList.get(position - 1);
            holder.textView.setText(item.letter);
            // Selection compares the shown letter with the filter string, the same string handed
            // on when this cell is tapped.
            holder.textView.setSelected(holder.textView.getText().toString().equals(mSelectedFilter));
        }

        holder.textView.setOnClickListener(v -> {
            // getAdapterPosition is read at tap time instead of the bound position, which can be
            // out of date after the list changes.
            if (holder.getAdapterPosition() == 0) {
                mSelectedFilter = null;
            } else {
                mSelectedFilter = holder.textView.getText().toString();
            }
            // The local selection is redrawn before the listener runs, and the listener receives
            // null for the "all" cell.
            notifyDataSetChanged();
            mListener.onFilterClick(mSelectedFilter);
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

    private class Item implements Comparable<Item> {

        String letter;

        Item(String letter) {
            this.letter = letter;
        }

        @Override
        public int compareTo(@NonNull Item o) {
            // Uses the outer adapter's collator, which is why Item is an inner class.
            return mUmlautCollator.compare(letter, o.letter);
        }
    }
}
