/*
 * Turns a feed into a flat list of rows: one leading space row, then, newest first, a date header
 * whenever the day label changes, each followed by that day's news rows. getItemViewType maps each
 * Item subclass to one of three view types, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. Header rows also serve the sticky-header base class: isStickyHeader
 * marks them, and bindStickyHeaderData fills the pinned copy inflated from the same header layout.
 * The list starts empty, so nothing is shown until setData runs.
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
import de.telsalix.adapter.StickyHeaderRecyclerAdapter;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.utils.DateUtils;
import de.telsalix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NewsByPeriodRecyclerAdapter extends StickyHeaderRecyclerAdapter {

    /**
     * These three values are the only view types; onCreateViewHolder throws
     * IllegalArgumentException for any other.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_NEWS = 2;
    private static final int VIEW_TYPE_SPACE = 3;

    /**
     * A flat mix of space, header and news items, where each index equals the adapter position.
     */
    private List<Item> mItemList = new ArrayList<>();

    private MainActivity mActivity;
    /**
     * Produces the day label for a news item: the weekday name, then dd.MM.yyyy, in the app's
     * current locale. Items with equal labels share one header, so grouping is by the day as
     * formatted here.
     */
    private SimpleDateFormat mDateFormat;

    public NewsByPeriodRecyclerAdapter(MainActivity activity) {
        mActivity = activity;

        mDateFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Utils.getCurrentLocale(mActivity));
    }

    public void setData(RSSFeed feed) {
        // Cleared first, so a repeated call replaces the rows instead of appending to them.
        mItemList.clear();

        // Sorts the caller's list in place, newest first. This must happen before grouping, because
        // a header is added only when the day changes from the previous item. Unsorted input would
        // repeat a header for the same day.
        Collections.sort(feed.items, Collections.reverseOrder(RSSItem.pubDateComparator));

        // Starting from null makes the first item open a header whenever its label is non-null.
        String lastTitle = null;

        // The space row always sits at position 0, even for an empty feed, so after setData the
        // count is at least 1. Example: two items on day A and one on day B give space, header A,
        // news, news, header B, news, which is six rows.
        mItemList.add(new SpaceItem());

        for (RSSItem rssItem : feed.items) {
            String title = DateUtils.getFormattedDate(rssItem.pubDate, mDateFormat);

            if (!Objects.equals(title, lastTitle)) {
                mItemList.add(new HeaderItem(title));
                lastTitle = title;
            }

            mItemList.add(new NewsItem(rssItem));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Item item = mItemList.get(position);

        if (item instanceof HeaderItem) {
            return VIEW_TYPE_HEADER;
        } else if (item instanceof NewsItem) {
            return VIEW_TYPE_NEWS;
        } else if (item instanceof SpaceItem) {
            return VIEW_TYPE_SPACE;
        }

        // Reached only if an Item of some other kind is ever added to the list.
        throw new IllegalArgumentException();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                View view = inflater.inflate(R.layout.news_period_header, parent, false);
                return new HeaderViewHolder(view);
            }

            case VIEW_TYPE_NEWS: {
                View view = inflater.inflate(R.layout.news_period_item, parent, false);
                return new NewsViewHolder(view);
            }

            case VIEW_TYPE_SPACE: {
                View view = inflater.inflate(R.layout.news_period_space, parent, false);
                return new SpaceViewHolder(view);
            }

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Item item;
        // The view type is recomputed from the item at this position, so the cast below matches
        // the holder created for that type.
        int viewType = getItemViewType(position);
        NewsViewHolder newsViewHolder;

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                item = mItemList.get(position);
                ((HeaderViewHolder) holder).titleView.setText(((HeaderItem) item).title);

                break;

            case VIEW_TYPE_NEWS:
                item = mItemList.get(position);
                newsViewHolder = (NewsViewHolder) holder;

                GlideApp.with(newsViewHolder.imageView)
                        .load(((NewsItem) item).rssItem.imagePath)
                        .centerCrop()
                        .placeholder(R.drawable.ic_image_placeholder)
                        .into(newsViewHolder.imageView);

                String title = ((NewsItem) item).rssItem.title;
                newsViewHolder.textView.setText(Utils.getStyledTitle(context, title));

                // The divider is shown only when the next row is also news. In the six-row
                // example, position 2 shows it, position 3 hides it (a header follows), and
                // position 5 hides it (the end of the list).
                if (position < mItemList.size() - 1 && mItemList.get(position + 1) instanceof NewsItem) {
                    newsViewHolder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    newsViewHolder.dividerView.setVisibility(View.GONE);
                }

                // The item is captured per binding, and each bind replaces the listener, so
                // recycled rows open their current item.
                newsViewHolder.itemView.setOnClickListener(v -> {
                    String path = Server.URL_NEWS_BY_PERIOD;
                    ArticlesFragment fragment = ArticlesFragment.getInstance(ContentType.NEWS, ((NewsItem) item).rssItem, path);
                    mActivity.showFragment(fragment, true);
                });

                break;

            case VIEW_TYPE_SPACE:
                // Nothing to bind
                break;
        }
    }

    @Override
    public void bindStickyHeaderData(View view, int position) {
        // The position must be one for which isStickyHeader returns true; otherwise this cast
        // throws ClassCastException.
        HeaderItem item = (HeaderItem) mItemList.get(position);

        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        // Only the pinned copy makes the shadow visible. In-list headers are bound through
        // HeaderViewHolder, which never touches this view.
        view.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isStickyHeader(int position) {
        return mItemList.get(position) instanceof HeaderItem;
    }

    @Override
    public int getStickyHeaderLayout() {
        // This is the same layout used for in-list headers, so the title and shadow ids used by
        // bindStickyHeaderData are present in it.
        return R.layout.news_period_header;
    }

    /**
     * An empty marker type: a row's kind is decided purely by which subclass it is, through
     * instanceof checks.
     */
    private abstract class Item {

    }

    private class HeaderItem extends Item {
        private String title;

        HeaderItem(String title) {
            this.title = title;
        }
    }

    private class NewsItem extends Item {
        private RSSItem rssItem;

        NewsItem(RSSItem rssItem) {
            this.rssItem = rssItem;
        }
    }

    private class SpaceItem extends Item {

    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
        }
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private TextView textView;

        private View dividerView;

        NewsViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

}
