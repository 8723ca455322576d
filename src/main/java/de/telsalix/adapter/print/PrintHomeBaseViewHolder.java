/*
 * Holds a grid tile with an image and an optional date label. Taps on a dedicated click view go to
 * ItemClickedListener as the holder's adapter position.
 */
package de.telsalix.adapter.print;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.GlideApp;
import de.telsalix.R;

public class PrintHomeBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView mImageView;
    private TextView mDateView;

    private ItemClickedListener mListener;

    PrintHomeBaseViewHolder(View view, ItemClickedListener listener) {
        super(view);

        mImageView = view.findViewById(R.id.item_print_base_image);
        mDateView = view.findViewById(R.id.item_print_base_date);

        // Only this child view receives clicks, not the whole item view.
        View clickView = view.findViewById(R.id.item_print_base_click_view);
        clickView.setOnClickListener(this);

        mListener = listener;
    }

    /**
     * Glide loads the image center-cropped and shows the placeholder until it arrives. A null date
     * makes the label INVISIBLE, not GONE, so the tile keeps the label's space and all tiles stay
     * the same height.
     */
    void bind(String imagePath, @Nullable String date) {
        GlideApp.with(mImageView)
                .load(imagePath)
                .centerCrop()
                .placeholder(R.drawable.ic_image_placeholder)
                .into(mImageView);

        mDateView.setText(date);
        mDateView.setVisibility(date == null ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the position is passed on; the adapter maps it back to the item.
        // No position while an update is pending (e.g. right after setItems); the tap is dropped.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            mListener.onItemClicked(getAdapterPosition());
        }
    }

    public interface ItemClickedListener {
        void onItemClicked(int position);
    }
}
