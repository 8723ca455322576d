/*
 * Binds one home row: image, title, optional date and HTML description. Taps on its click view are
 * forwarded as the adapter position. Every bind resets the text and the date's visibility, because
 * holders are recycled across items.
 */
package de.telsalix.adapter.blogs;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.GlideApp;
import de.telsalix.R;

public class BlogsHomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickedListener mListener;

    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mDateView;
    private TextView mDescriptionView;


    BlogsHomeViewHolder(View itemView, ItemClickedListener listener) {
        super(itemView);

        mImageView = itemView.findViewById(R.id.item_blogs_home_image);
        mTitleView = itemView.findViewById(R.id.item_blogs_home_header);
        mDateView = itemView.findViewById(R.id.item_blogs_home_date);
        mDescriptionView = itemView.findViewById(R.id.item_blogs_home_details);
        // The tap target is the item_blogs_home_click_view child, not itemView.
        itemView.findViewById(R.id.item_blogs_home_click_view).setOnClickListener(this);

        mListener = listener;
    }

    void bind(@NonNull String imagePath, @NonNull String title, @Nullable String date, @NonNull String description) {
        // centerCrop fills the view, and the placeholder shows while the image loads. Loading into
        // the same view again replaces the earlier request of a recycled holder.
        GlideApp.with(mImageView)
                .load(imagePath)
                .centerCrop()
                .placeholder(R.drawable.ic_image_placeholder)
                .into(mImageView);
        mTitleView.setText(title);

        if (date == null)
            mDateView.setVisibility(View.GONE);
        else {
            // A colon is appended, so a date string X is shown as "X:".
            mDateView.setText(String.format("%s:", date));
            mDateView.setVisibility(View.VISIBLE);
        }

        // fromHtml renders the markup as styled text, so the raw tags are not shown.
        mDescriptionView.setText(Html.fromHtml(description));
    }

    @Override
    public void onClick(@NonNull View v) {
        // No position while an update is pending (e.g. right after setItems); the tap is dropped.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            mListener.onItemClicked(getAdapterPosition());
        }
    }


    public interface ItemClickedListener {
        void onItemClicked(int position);
    }
}
