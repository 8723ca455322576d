/*
 * Holds the wide card for a highlighted print item: image, title, optional date and an HTML
 * description. Taps on the description click view go to TopItemClickedListener as the holder's
 * adapter position.
 */
package de.telsalix.adapter.print;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.GlideApp;
import de.telsalix.R;

public class PrintTopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mDateView;
    private TextView mDescriptionView;

    private TopItemClickedListener mListener;

    PrintTopViewHolder(View view, TopItemClickedListener listener) {
        super(view);

        mImageView = view.findViewById(R.id.print_header_image);
        mTitleView = view.findViewById(R.id.print_header_title);
        mDateView = view.findViewById(R.id.print_header_date);
        mDescriptionView = view.findViewById(R.id.print_description_text);

        // Only the description area is clickable, not the image or the title.
        View clickView = view.findViewById(R.id.print_description_click_view);
        clickView.setOnClickListener(this);

        mListener = listener;
    }

    void bind(String imagePath, String title, @Nullable String date, String description) {
        // centerInside scales the image to fit without cropping, unlike the center-cropped base
        // tiles.
        GlideApp.with(mImageView)
                .load(imagePath)
                .centerInside()
                .placeholder(R.drawable.ic_image_placeholder)
                .into(mImageView);

        mTitleView.setText(title);

        // A null date removes the view with GONE, so it takes no space; otherwise a colon is
        // appended, so the text "X" shows as "X:".
        if (date == null) {
            mDateView.setVisibility(View.GONE);
        }
        else {
            mDateView.setText(String.format("%s:", date));
            mDateView.setVisibility(View.VISIBLE);
        }

        // The description is parsed as HTML, so its tags render as styled text instead of showing
        // literally.
        mDescriptionView.setText(Html.fromHtml(description));
    }

    @Override
    public void onClick(View view) {
        // No position while an update is pending (e.g. right after setItems); the tap is dropped.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            mListener.onTopItemClicked(getAdapterPosition());
        }
    }

    public interface TopItemClickedListener {
        void onTopItemClicked(int position);
    }
}
