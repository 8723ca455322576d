/*
 * Adds a fixed gap below every item of a RecyclerView, including the last one, and leaves the
 * other sides at the values set by the base class call.
 */
package de.telsalix.ui.appearance;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
	private int mInternalSpace;

	public ItemSpaceDecoration(int internalSpace) {
		this.mInternalSpace = internalSpace;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.bottom = mInternalSpace;
	}
}
