/*
 * Fills a ListView with search results sorted by rank when the adapter is created. Each row shows
 * a styled title, a "date • source" line and a thumbnail. A result whose itemId contains "print"
 * gets a padded, top-cropped thumbnail and opens a PrintArticleFragment. One containing "news"
 * opens an ArticlesFragment with every news result in the adapter. The context must be a
 * MainActivity, since clicks cast it to call showFragment.
 */
package de.telsalix.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.ContentType;
import de.telsalix.server.response.SearchResultItem;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.appearance.TopCropTransformation;
import de.telsalix.ui.fragment.ArticlesFragment;
import de.telsalix.ui.fragment.PrintArticleFragment;
import de.telsalix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class SearchResultAdapter extends ArrayAdapter<SearchResultItem> {

    private Context mContext;

    public SearchResultAdapter(Context context, ArrayList<SearchResultItem> searchResultList) {
        super(context, R.layout.list_search_item, searchResultList);

        // ArrayAdapter keeps this same list as its data, so sorting after super still orders the
        // rows; the caller's list is reordered as well.
        Collections.sort(searchResultList, SearchResultItem.rankComparator);

        mContext = context;
    }

    /**
     * The two types match the 0/1 returned by getItemViewType, so a recycled print row is only
     * reused for another print row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SearchResultItem item = requireItem(position);

        if (item.itemId.contains("print")) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_search_item, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.allView = convertView.findViewById(R.id.container);
            viewHolder.titleView = convertView.findViewById(R.id.title);
            viewHolder.dateView = convertView.findViewById(R.id.date);
            viewHolder.imageView = convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        final SearchResultItem currentItem = requireItem(position);

        // An empty title hides the title view with GONE instead of showing a blank line.
        if (currentItem.title.length() > 0){
            viewHolder.titleView.setText(Utils.getStyledTitle(mContext, currentItem.title));
            viewHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
        }
        // Date and source are joined by a bullet; date "D" and source "S" show as "D • S".
        viewHolder.dateView.setText(String.format("%s \u2022 %s", currentItem.date, currentItem.source));

        // Print thumbnails get a 1dp padding and a top crop, so the upper part of the page stays
        // visible.
        if (currentItem.itemId.contains("print")) {
            int padding = Utils.dpToPx(1);
            viewHolder.imageView.setPadding(padding, padding, padding, padding);

            GlideApp.with(viewHolder.imageView)
                    .load(currentItem.thumbnail)
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new TopCropTransformation()))
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(viewHolder.imageView);
        } else {
            // Padding is set explicitly on both branches, so a row never keeps padding from an
            // earlier bind.
            viewHolder.imageView.setPadding(0, 0, 0, 0);

            GlideApp.with(viewHolder.imageView)
                    .load(currentItem.thumbnail)
                    .centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(viewHolder.imageView);
        }

        // A new listener is set on every bind and captures currentItem, so a recycled row opens
        // the item it shows now. An id containing neither "print" nor "news" makes the tap do
        // nothing, and "print" wins when both appear.
        viewHolder.allView.setOnClickListener(view -> {
            // Copies the thumbnail into imagePath before the item is handed to a fragment.
            currentItem.imagePath = currentItem.thumbnail;

            if (currentItem.itemId.contains("print")) {
                PrintArticleFragment articleDetailFragment = PrintArticleFragment.getInstance(currentItem);
                ((MainActivity)mContext).showFragment(articleDetailFragment, true);
            }
            else if (currentItem.itemId.contains("news")) {
                // Collects every news result in adapter order, which is rank order, including the
                // clicked one.
                ArrayList<SearchResultItem> newsList = new ArrayList<>();
                for (int i = 0; i < getCount(); i++) {
                    SearchResultItem item = requireItem(i);

                    if (item.itemId.contains("news")) {
                        newsList.add(item);
                    }
                }

                ArticlesFragment articleDetailFragment = ArticlesFragment.getInstance(ContentType.NEWS, currentItem, newsList);
                ((MainActivity)mContext).showFragment(articleDetailFragment, true);
            }
        });

        return convertView;
    }

    private SearchResultItem requireItem(int position) {
        // Throws NullPointerException if the adapter holds a null entry at this position.
        return Objects.requireNonNull(getItem(position));
    }

    private static class ViewHolder {
        View allView;
        TextView titleView;
        TextView dateView;
        ImageView imageView;
    }
}
