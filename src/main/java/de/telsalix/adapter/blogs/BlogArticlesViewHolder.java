/*
 * Binds one blog article row (title, optional date, HTML description) and reports taps on it to an
 * ItemClickedListener as an adapter position. The adapter calls bind on every bind or rebind, and
 * holders are recycled across items, so each bind must set both the text and the visibility of
 * every view.
 */
package de.telsalix.adapter.blogs;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;

public class BlogArticlesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickedListener mListener;

    private TextView mTitleView;
    private TextView mDateView;
    private TextView mDescriptionView;


    BlogArticlesViewHolder(View itemView, ItemClickedListener listener) {
        super(itemView);

        mTitleView = itemView.findViewById(R.id.list_row_title);
        mDateView = itemView.findViewById(R.id.list_row_date);
        mDescriptionView = itemView.findViewById(R.id.list_row_description);
        // Taps are taken on the list_row_all child view, not on itemView itself.
        itemView.findViewById(R.id.list_row_all).setOnClickListener(this);

        mListener = listener;
    }

    void bind(@NonNull String title, @Nullable String date, @NonNull String description) {
        mTitleView.setText(title);

        // A null date hides the date view. The else branch must set VISIBLE again, because a
        // recycled holder may still be GONE from an earlier row.
        if (date == null) {
            mDateView.setVisibility(View.GONE);
        } else {
            mDateView.setText(date);
            mDateView.setVisibility(View.VISIBLE);
        }

        mDescriptionView.setText(Html.fromHtml(description));
        mDescriptionView.setVisibility(!TextUtils.isEmpty(description) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(@NonNull View v) {
        // Reports the adapter position at click time, which can differ from the position at bind
        // time.
        // No position while an update is pending (e.g. right after setItems); the tap is dropped.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            mListener.onBlogArticleClicked(getAdapterPosition());
        }
    }


    public interface ItemClickedListener {
        void onBlogArticleClicked(int position);
    }
}
