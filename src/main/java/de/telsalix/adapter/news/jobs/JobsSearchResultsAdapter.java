/*
 * Shows job search results in a RecyclerView with top jobs first, and lets each row open its
 * details or toggle a bookmark. setData sorts the given list and keeps it; onBindViewHolder then
 * fills the title, the HTML description, a top job badge, a date and city line and a divider,
 * hiding blank fields. Row taps push a JobDetailsFragment onto the MainActivity that owns the
 * view. The bookmark toggle reads and writes through the DataManager singleton and sets the icon's
 * selected state from its answers.
 */
package de.telsalix.adapter.news.jobs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.db.DataManager;
import de.telsalix.db.entity.BookmarkEntity;
import de.telsalix.domain.BookmarkableItem;
import de.telsalix.server.response.JobsSearchItem;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.fragment.JobDetailsFragment;
import de.telsalix.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;

public class JobsSearchResultsAdapter extends RecyclerView.Adapter<JobsSearchResultsAdapter.ViewHolder> {

    private ArrayList<JobsSearchItem> mItemList;

    public void setData(ArrayList<JobsSearchItem> itemList) {
        // Sorts the caller's list in place, comparing rhs to lhs so true sorts before false;
        // Collections.sort is stable, so the given order stays within each group. E.g. [A normal,
        // B top, C normal] becomes [B, A, C].
        Collections.sort(itemList, (lhs, rhs) -> ((Boolean)rhs.isTopJob).compareTo(lhs.isTopJob));
        mItemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list is null until setData is first called, and the count is then 0.
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.jobs_search_results_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        final JobsSearchItem item = mItemList.get(position);
        if (item.title != null && !item.title.trim().isEmpty()) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        if (item.description != null && !item.description.trim().isEmpty()) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(HtmlCompat.fromHtml(item.description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        holder.topJobView.setVisibility(item.isTopJob ? View.VISIBLE : View.GONE);

        // Four cases: date and city give "date • city", only one of them gives that one alone, and
        // neither gives empty text so a recycled row loses its old line. A city of only spaces
        // counts as missing.
        String date = DateUtils.getDateValueForUI(item.pubDate);
        if (date != null && item.city != null && item.city.trim().length() > 0) {
            holder.infoView.setText(String.format("%s \u2022 %s", date, item.city));
        } else if (date != null && (item.city == null || item.city.trim().isEmpty())) {
            holder.infoView.setText(date);
        } else if (date == null && item.city != null && item.city.trim().length() > 0) {
            holder.infoView.setText(item.city);
        } else {
            holder.infoView.setText("");
        }

        // Only the last row hides its divider; with 3 items, positions 0 and 1 show it and 2 does
        // not.
        holder.dividerView.setVisibility(position < getItemCount() - 1 ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(view -> {
            JobDetailsFragment fragment = JobDetailsFragment.newInstance(context, item, true);
            ((MainActivity)view.getContext()).showFragment(fragment, true);
        });

        // Read from storage at every bind, so a recycled row shows the bookmark state of its
        // current item.
        holder.bookmarkView.setSelected(DataManager.getInstance().isBookmarkExists(item.itemId));
        holder.bookmarkView.setOnClickListener(view -> {
            DataManager dataManager = DataManager.getInstance();
            // Without the database the tap does nothing. The icon changes only when the delete
            // removed at least one row or the save reported success, so it follows what was
            // stored.
            if (dataManager.isDatabaseAvailable()) {
                if (dataManager.isBookmarkExists(item.itemId)) {
                    if (dataManager.deleteBookmark(item.itemId) > 0) {
                        view.setSelected(false);
                    }
                } else {
                    // The type is set on the item before converting it, so the stored entity is
                    // marked as a job.
                    item.bookmarkType = BookmarkableItem.BookmarkTypes.JOB_ITEM;
                    if (dataManager.saveBookmark(BookmarkEntity.from(item))) {
                        view.setSelected(true);
                    }
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView descriptionView;
        private View topJobView;
        private TextView infoView;
        private View bookmarkView;
        private View dividerView;

        private ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            topJobView = itemView.findViewById(R.id.topjob);
            infoView = itemView.findViewById(R.id.info);
            bookmarkView = itemView.findViewById(R.id.bookmark);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
