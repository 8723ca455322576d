/*
 * Binds the blog's header row: a cropped image, an HTML description flattened to plain text, and
 * an expand toggle. The text is capped at four lines unless isExpanded is set. After layout, a
 * posted check hides the toggle when the collapsed text already fits. A tap on the toggle passes
 * the adapter position to DescriptionExpandedListener, whose owner flips the state and rebinds.
 */
package de.telsalix.adapter.blogs;

import android.text.Html;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.GlideApp;
import de.telsalix.R;

public class BlogDescriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private DescriptionExpandedListener mListener;

    private ImageView mImageView;
    private TextView mDescriptionView;
    private View mExpandView;


    BlogDescriptionViewHolder(View itemView, DescriptionExpandedListener listener) {
        super(itemView);

        mListener = listener;

        mImageView = itemView.findViewById(R.id.blog_description_image);
        mDescriptionView = itemView.findViewById(R.id.blog_description_text);
        mExpandView = itemView.findViewById(R.id.blog_description_expand);

        mExpandView.setOnClickListener(this);
    }

    void bind(@NonNull String imagePath, @NonNull String description, boolean isExpanded) {
        // Glide ties the load to the view, so a rebind replaces the request left by the recycled
        // holder. The placeholder shows until the image arrives.
        GlideApp.with(mImageView)
                .load(imagePath)
                .centerCrop()
                .placeholder(R.drawable.ic_image_placeholder)
                .into(mImageView);

        mDescriptionView.setMaxLines(isExpanded ? Integer.MAX_VALUE : 4);
        // Markup is converted and then reduced to plain text. trim drops the whitespace and line
        // breaks the conversion can leave at either end.
        mDescriptionView.setText(Html.fromHtml(description).toString().trim());
        // Shown again for a recycled holder, which the check below may have hidden.
        mExpandView.setVisibility(View.VISIBLE);
        // The check is posted because getLayout stays null until the view has been laid out with
        // the new text.
        mDescriptionView.post(() -> {
            Layout layout = mDescriptionView.getLayout();
            if (layout != null) {
                int lines = layout.getLineCount();
                if (lines > 0) {
                    int ellipsisCount = layout.getEllipsisCount(lines - 1);
                    // Only the last line is checked: zero ellipsized characters there means four
                    // lines show all the text. When expanded, the toggle stays visible so the user
                    // can collapse again.
                    if (ellipsisCount == 0 && !isExpanded) {
                        mExpandView.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(@NonNull View v) {
        // No position while an update is pending (e.g. right after setItems); the tap is dropped.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            mListener.onDescriptionExpanded(getAdapterPosition());
        }
    }

    public interface DescriptionExpandedListener {
        void onDescriptionExpanded(int position);
    }
}
