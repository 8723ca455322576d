/*
 * Turns a list of RSS items into RecyclerView rows: highlighted items become wide top cards, and
 * the other items become base tiles grouped under a section header at each change of type.
 * setItems wraps every item in a PrintItem or SectionItem, and getItemViewType reads the type back
 * from that wrapper. onCreateViewHolder and onBindViewHolder use that type to inflate and fill the
 * matching holder. Holders report taps by adapter position, which the adapter maps back to the
 * RSSItem for OnPrintClickedListener. Header rows also feed the StickyHeaderRecyclerAdapter hooks,
 * and isWideItem reports top cards and headers as wide.
 */
package de.telsalix.adapter.print;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.adapter.StickyHeaderRecyclerAdapter;
import de.telsalix.domain.RSSItem;
import de.telsalix.utils.DataUtils;
import de.telsalix.utils.DateUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class PrintHomeAdapter extends StickyHeaderRecyclerAdapter implements PrintHomeBaseViewHolder.ItemClickedListener, PrintTopViewHolder.TopItemClickedListener {

    /**
     * Limits view-type ints to the three constants below; with SOURCE retention the check happens
     * only during tooling and is not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ITEM_TYPE_PRINT_TOP, ITEM_TYPE_SECTION_HEADER, ITEM_TYPE_PRINT_BASE})
    private @interface ItemType { }

    private static final int ITEM_TYPE_PRINT_TOP = 0;
    private static final int ITEM_TYPE_SECTION_HEADER = 1;
    private static final int ITEM_TYPE_PRINT_BASE = 2;

    private LayoutInflater mInflater;
    private Context mContext;

    private OnPrintClickedListener mInteractionListener;

    /**
     * Positions from RecyclerView index straight into this list, so every position lookup depends
     * on it matching what was last announced with notifyDataSetChanged.
     */
    private List<Item> mItems = new ArrayList<Item>();

    public PrintHomeAdapter(Context context, OnPrintClickedListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInteractionListener = listener;
    }

    public void setItems(List<RSSItem> items) {
        // Headers are only inserted when neighbouring items differ in type, so items of one type
        // must already sit next to each other to share a single header.
        DataUtils.sortHighlightedOnTop(items);

        List<Item> tempItems = new ArrayList<>();
        String lastType = null;

        for (RSSItem rssItem : items) {

            String type = rssItem.type;
            // Highlighted items neither get a header nor update lastType, so they never split a
            // group. Example: types [A highlighted, A, A, B] give A-card, header A, A, A, header
            // B, B.
            if (!type.equals(lastType) && !DataUtils.isHighlightedRssItem(rssItem)) {
                lastType = type;

                // Section title: first letter kept, the rest lower-cased
                String title = TextUtils.isEmpty(type) || type.length() <= 1 ? type : type.substring(0, 1) + type.substring(1).toLowerCase();

                // For example, type "WIRTSCHAFT" becomes the header "Wirtschaft"; an empty or
                // one-character type is used as it is.
                tempItems.add(new SectionItem(title));
            }

            tempItems.add(new PrintItem(rssItem));
        }

        // The whole list is swapped and every row is rebound; there is no diffing, so any pending
        // adapter positions become invalid.
        mItems = tempItems;

        notifyDataSetChanged();
    }


    /**
     * Maps each view type to its layout; the top and base holders get this adapter as their click
     * listener, so taps come back through onItemClicked and onTopItemClicked.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @ItemType int viewType) {
        switch (viewType) {
            case ITEM_TYPE_SECTION_HEADER: {
                View headerView = mInflater.inflate(R.layout.list_item_print_section_header, parent, false);
                return new PrintSectionHeaderViewHolder(headerView);
            }
            case ITEM_TYPE_PRINT_TOP: {
                View activeItemView = mInflater.inflate(R.layout.list_item_print_actuel, parent, false);
                return new PrintTopViewHolder(activeItemView, this);
            }
            case ITEM_TYPE_PRINT_BASE: {
                View printItemView = mInflater.inflate(R.layout.list_item_print_base, parent, false);
                return new PrintHomeBaseViewHolder(printItemView, this);
            }
            default:
                throw new IllegalArgumentException("Unsupported item type.");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        @ItemType int itemType = getItemViewType(position);

        switch (itemType) {
            case ITEM_TYPE_PRINT_TOP: {
                RSSItem rssItem = requireRssItem(position);

                String imagePath = rssItem.imagePath;
                String title = rssItem.title;
                // The date reads as the "common_of" string, then the day and month, and
                // PrintTopViewHolder then appends a colon. An empty pubDate gives null, which
                // hides the date view.
                String date = !TextUtils.isEmpty(rssItem.pubDate) ? String.format("%1$s %2$s", mContext.getString(R.string.common_of), DateUtils.getDayAndMonthDateValueForUI(rssItem.pubDate, mContext)) : null;
                String description = rssItem.description;

                ((PrintTopViewHolder) viewHolder).bind(imagePath, title, date, description);
                break;
            }
            case ITEM_TYPE_SECTION_HEADER: {
                String title = requireSectionTitle(position);
                ((PrintSectionHeaderViewHolder) viewHolder).bind(title);
                break;
            }
            case ITEM_TYPE_PRINT_BASE: {
                RSSItem rssItem = requireRssItem(position);

                String imagePath = rssItem.imagePath;
                // The base tile shows the item's label in the date slot; an empty label becomes
                // null, which makes the view invisible.
                String date = !TextUtils.isEmpty(rssItem.label) ? rssItem.label : null;
                ((PrintHomeBaseViewHolder) viewHolder).bind(imagePath, date);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported item type.");
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @ItemType
    @Override
    public int getItemViewType(int position) {
        // For a PrintItem the type is worked out again from its highlight state on every call
        // rather than stored.
        return mItems.get(position).getType();
    }

    @Override
    public void onItemClicked(int position) {
        // Throws if the position now points at a header, which can happen when a stale position
        // arrives after the list changed.
        RSSItem rssItem = requireRssItem(position);
        mInteractionListener.onPrintItemClicked(rssItem);
    }

    @Override
    public void onTopItemClicked(int position) {
        RSSItem rssItem = requireRssItem(position);
        mInteractionListener.onPrintItemClicked(rssItem);
    }

    /**
     * Header positions throw IllegalArgumentException, and out-of-range positions fail in
     * List.get.
     */
    private RSSItem requireRssItem(int position) {
        Item item = mItems.get(position);

        if (!(item instanceof PrintItem)) {
            throw new IllegalArgumentException("Unsupported item type.");
        }

        return ((PrintItem) item).wrappedItem;
    }

    private String requireSectionTitle(int position) {
        Item item = mItems.get(position);

        if (!(item instanceof SectionItem)) {
            throw new IllegalArgumentException("Unsupported item type.");
        }

        return ((SectionItem) item).title;
    }

    /**
     * Top cards and section headers count as wide, and only base tiles are narrow.
     */
    public boolean isWideItem(int position) {
        return getItemViewType(position) != ITEM_TYPE_PRINT_BASE;
    }

    @Override
    public void bindStickyHeaderData(View headerView, int position) {
        // The position must be a header row, otherwise requireSectionTitle throws. Unlike the
        // in-list header bind, this also makes the shadow view visible.
        String sectionTitle = requireSectionTitle(position);
        TextView textView = headerView.findViewById(R.id.title);
        textView.setText(sectionTitle);
        headerView.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isStickyHeader(int position) {
        return getItemViewType(position) == ITEM_TYPE_SECTION_HEADER;
    }

    @Override
    public int getStickyHeaderLayout() {
        return R.layout.list_item_print_section_header;
    }

    private interface Item {
        @ItemType int getType();
    }

    /**
     * The type comes from the same highlight test setItems uses to skip headers, so every
     * highlighted item renders as a top card.
     */
    private static class PrintItem implements Item {

        final RSSItem wrappedItem;

        PrintItem(RSSItem item) {
            wrappedItem = item;
        }

        @Override
        public @ItemType int getType() {
            return DataUtils.isHighlightedRssItem(wrappedItem) ? ITEM_TYPE_PRINT_TOP : ITEM_TYPE_PRINT_BASE;
        }
    }

    private static class SectionItem implements Item {

        final String title;

        SectionItem(String text) {
            title = text;
        }

        @Override
        public @ItemType int getType() {
            return ITEM_TYPE_SECTION_HEADER;
        }
    }

    public interface OnPrintClickedListener {
        void onPrintItemClicked(RSSItem item);
    }
}
