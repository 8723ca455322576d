/*
 * Backs a popup list of distance choices given as strings: getView fills one text row per string,
 * marks the row equal to the selected string as activated, and reports a tapped string to the
 * OnItemClickListener. Rows are recycled through a ViewHolder kept in the view tag.
 */
package de.telsalix.adapter.news.jobs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.telsalix.R;

public class JobsDistanceAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    /**
     * Fixed at construction and compared with equals, so a null selection activates no row, and
     * tapping a row does not move the mark here.
     */
    private String mSelectedItem;
    private OnItemClickListener mListener;
    private String[] mItemList;

    public JobsDistanceAdapter(String selectedItem, String[] itemList, OnItemClickListener listener) {
        mSelectedItem = selectedItem;
        mItemList = itemList;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItemList.length;
    }

    @Override
    public Object getItem(int position) {
        return mItemList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so the view lookup runs once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jobs_search_distance_popup_item, parent, false);
            holder = new ViewHolder(convertView.findViewById(R.id.text));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(mItemList[position]);
        holder.titleView.setActivated(mItemList[position].equals(mSelectedItem));
        // The listener is set again on every bind so a recycled row reports its current string,
        // not the one it showed before.
        holder.titleView.setOnClickListener(v -> mListener.onItemClick(mItemList[position]));
        return convertView;
    }

    private static class ViewHolder {
        final TextView titleView;

        ViewHolder(TextView titleView) {
            this.titleView = titleView;
        }
    }
}
