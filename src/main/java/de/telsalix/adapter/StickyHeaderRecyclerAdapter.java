package de.telsalix.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sticky Header RecyclerAdapter
 */
public abstract class StickyHeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Return id of layout that should be shown as sticky header.
     *
     * @return int layout id
     */
    public abstract int getStickyHeaderLayout();

    /**
     * Return true if position represents sticky header layout
     *
     * @param position int
     * @return boolean isStickyHeader
     */
    public abstract boolean isStickyHeader(int position);

    /**
     * Inside here bind the Sticky Header itemView of use
     * @param itemView the sticky header itemView
     * @param position of item that should be attached to sticky header
     */
    public abstract void bindStickyHeaderData(final View itemView, final int position);

    /**
     * Allow hiding the Sticky Header logic
     * @param position of item that should be attached to sticky header
     * @return boolean true if should hide sticky header
     */
    public boolean hideStickyHeader(int position) {return false;}
}
