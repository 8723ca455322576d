/*
 * Holds the title view of a section-header row; bind only sets its text, and the adapter uses the
 * same layout for its sticky header.
 */
package de.telsalix.adapter.print;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.R;

public class PrintSectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView mTitleView;

    PrintSectionHeaderViewHolder(View view) {
        super(view);

        mTitleView = view.findViewById(R.id.title);
    }

    void bind(String title) {
        mTitleView.setText(title);
    }
}
