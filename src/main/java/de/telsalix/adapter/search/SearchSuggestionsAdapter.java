/*
 * Shows a list of suggestion strings in a BaseAdapter-backed view. setSuggestions replaces the
 * list and triggers a redraw, and tapping a row hands its string to OnItemClickListener.
 */
package de.telsalix.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.telsalix.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionsAdapter extends BaseAdapter {

    private List<String> mSuggestions = new ArrayList<>();

    private OnItemClickListener mListener;

    public SearchSuggestionsAdapter(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setSuggestions(List<String> suggestions) {
        // The list is stored as given, without a copy, and the counts and lookups below read it
        // directly.
        mSuggestions = suggestions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever setSuggestions supplies a new list.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        Context context = parent.getContext();
        ViewHolder viewHolder;

        // Rows are inflated once and then reused, with the holder kept in the view's tag.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_search_suggestion, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.itemView = itemView;
            viewHolder.textView = itemView.findViewById(R.id.text);

            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        viewHolder.textView.setText(mSuggestions.get(position));
        // The string is looked up again at tap time, so the row reports whatever mSuggestions
        // holds at that position when it is clicked.
        viewHolder.itemView.setOnClickListener(v -> {
            mListener.onItemClick(mSuggestions.get(position));
        });

        return itemView;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private static class ViewHolder {
        View itemView;
        TextView textView;
    }
}
