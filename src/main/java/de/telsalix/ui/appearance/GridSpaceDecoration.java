/*
 * Spaces grid items by giving each one half the gap on both sides and the full gap below. With a
 * gap of 16, neighbours sit 8 + 8 = 16 apart; an odd gap loses a pixel, so 15 gives 7 + 7.
 */
package de.telsalix.ui.appearance;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
	private int mInternalSpace;

	public GridSpaceDecoration(int internalSpace) {
		this.mInternalSpace = internalSpace;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.left = mInternalSpace / 2;
		outRect.right = mInternalSpace / 2;
		outRect.bottom = mInternalSpace;
	}
}
