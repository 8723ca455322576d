/*
 * Shows job filter values as a checkable list and edits the selection in place. setItems hands
 * over the full list and the caller's list of selected items. A tap flips the row's check and adds
 * or removes the item. The same change then cascades to items whose groupId equals the tapped
 * item's id, and the whole selection is reported through Callback. Both lists are shared with the
 * caller, not copied.
 */
package de.telsalix.adapter.jobs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;
import de.telsalix.domain.JobsDataItem;

import java.util.List;

public class JobsFiltersDataItemAdapter extends RecyclerView.Adapter<JobsFiltersDataItemAdapter.ViewHolder> {

    private List<JobsDataItem> mAllItems;
    private List<JobsDataItem> mSelectedItems;
    private Callback mCallback;

    public JobsFiltersDataItemAdapter(Callback callback) {
        mCallback = callback;
    }

    public JobsDataItem getItem(int index) {
        return mAllItems.get(index);
    }

    public void setItems(List<JobsDataItem> allItems, List<JobsDataItem> selectedItems) {
        mAllItems = allItems;
        mSelectedItems = selectedItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // There are zero rows until setItems is called, so the binding code is not reached with
        // null lists.
        return mAllItems == null ? 0 : mAllItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.jobs_filters_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final JobsDataItem item = mAllItems.get(position);

        viewHolder.markerView.setVisibility(item.isPopular ? View.VISIBLE : View.GONE);
        viewHolder.titleView.setText(item.value);
        viewHolder.checkView.setSelected(mSelectedItems.contains(item));
        // The last row gets no divider: with 5 items, position 4 meets 4 >= 4 and gets GONE.
        viewHolder.dividerView.setVisibility(position >= getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // A new listener is set on every bind, so it captures this binding's item. The check
        // view's selected state serves as the current selection flag.
        viewHolder.rootView.setOnClickListener(v -> {
            boolean selected = !viewHolder.checkView.isSelected();
            viewHolder.checkView.setSelected(selected);

            if (selected) {
                // contains keeps duplicates out of the shared list. Membership here rests on
                // JobsDataItem's equals.
                if (!mSelectedItems.contains(item)) {
                    mSelectedItems.add(item);
                }
            } else {
                mSelectedItems.remove(item);
            }

            // hierarchical models update:
            for (JobsDataItem childItem : mAllItems) {
                // Only direct children are handled; a child's own children are not visited.
                if (item.id.equals(childItem.groupId)) {
                    if (selected) {
                        if (!mSelectedItems.contains(childItem)) {
                            mSelectedItems.add(childItem);
                            // The child row is rebound so its check mark shows the new selection.
                            // indexOf finds the first equal item.
                            notifyItemChanged(mAllItems.indexOf(childItem));
                        }
                    } else {
                        mSelectedItems.remove(childItem);
                        notifyItemChanged(mAllItems.indexOf(childItem));
                    }
                }
            }

            // Called after every tap with the mutated list itself, so the receiver holds the same
            // object the adapter keeps changing.
            mCallback.onFilterChanged(mSelectedItems);

        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private View markerView;
        private TextView titleView;
        private View checkView;
        private View dividerView;

        private ViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root);
            markerView = view.findViewById(R.id.marker);
            titleView = view.findViewById(R.id.title);
            checkView = view.findViewById(R.id.check);
            dividerView = view.findViewById(R.id.divider);
        }
    }

    public interface Callback {
        void onFilterChanged(List<JobsDataItem> selectedItems);
    }
}
