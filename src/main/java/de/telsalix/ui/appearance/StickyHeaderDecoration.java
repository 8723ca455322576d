package de.telsalix.ui.appearance;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.utils.Utils;

/**
 * Draws the header of the topmost visible item over the list. The next header pushes it upward
 * when the two touch.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
	private StickyHeaderInterface mListener;
	private View mHeaderView;
	/**
	 * Written by fixLayoutSize on every draw that shows a header (0 while none shows) and read by
	 * getChildInContact.
	 */
	public int stickyHeaderHeight;

	public interface StickyHeaderInterface {
		boolean isStickyHeader(int pos);
		boolean hideStickyHeader(int pos);
		int getStickyHeaderLayout();
		int getStickyHeaderPositionForItem(int pos);
		void bindStickyHeaderData(View view, int pos);
	}

	public StickyHeaderDecoration(StickyHeaderInterface listener) {
		mListener = listener;
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(canvas, parent, state);

		View topChild = parent.getChildAt(0);
		if (topChild == null) {
			return;
		}

		int topChildPosition = parent.getChildAdapterPosition(topChild);
		if (topChildPosition == RecyclerView.NO_POSITION) {
			return;
		}

		int headerPos = mListener.getStickyHeaderPositionForItem(topChildPosition);
		if (headerPos < 0) {
			// no header shown, so none takes taps in the top strip
			mHeaderView = null;
			stickyHeaderHeight = 0;
			return;
		}

		// build the header for the topmost item
		View currentHeader = getHeaderViewForItem(headerPos, parent);
		fixLayoutSize(parent, currentHeader);

		// check the next header after that
		View childInContact = getChildInContact(parent, currentHeader.getBottom(), headerPos);
		if (childInContact != null) {
			int nextChildPosition = parent.getChildAdapterPosition(childInContact);
			if (mListener.isStickyHeader(nextChildPosition) || mListener.hideStickyHeader(nextChildPosition)) {
				// next header found
				// push the current header up as the next one touches it
				moveHeader(canvas, currentHeader, childInContact);
				return;
			}
		}

		// just draw the current header
		drawHeader(canvas, currentHeader);
	}

	/**
	 * Only acts while a header is shown.
	 */
	public void onHeaderClick() {
		if (mHeaderView != null) {
			mHeaderView.setPressed(true);
			mHeaderView.performClick();
		}
	}

	/**
	 * Draw the header view to the canvas.
	 */
	private void drawHeader(Canvas c, View header) {
		c.save();
		c.translate(0, 0);
		header.draw(c);
		c.restore();
	}


	/**
	 * headerPosition is an adapter position from getStickyHeaderPositionForItem.
	 */
	private View getHeaderViewForItem(int headerPosition, ViewGroup parent) {
		int layoutResId = mListener.getStickyHeaderLayout();
		View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
		mHeaderView = header;
		mListener.bindStickyHeaderData(header, headerPosition);
		return header;
	}

	/**
	 * Measures the header view to make sure its size is greater than 0 and will be drawn
	 * properly.
	 */
	private void fixLayoutSize(ViewGroup parent, View view) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(),
				View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(),
				View.MeasureSpec.UNSPECIFIED);

		int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
				parent.getPaddingLeft() + parent.getPaddingRight(),
				view.getLayoutParams().width);
		int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
				parent.getPaddingTop() + parent.getPaddingBottom(),
				view.getLayoutParams().height);

		view.measure(childWidthSpec, childHeightSpec);

		// The height stored is the measured height minus 4dp, while the view is laid out at that
		// reduced height.
		int dp4 = Utils.dpToPx(4);
		view.layout(0, 0, view.getMeasuredWidth(), stickyHeaderHeight = view.getMeasuredHeight() - dp4);
	}

	/**
	 * Returns the first child whose span covers contactPoint, or null. The scan stops at the first
	 * child with no adapter position.
	 */
	private View getChildInContact(RecyclerView parent, int contactPoint, int currentHeaderPos) {
		View childInContact = null;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int childPos = parent.getChildAdapterPosition(child);
			if (childPos < 0) {
				break;
			}

			int offset = 0;
			if (currentHeaderPos != childPos && mListener.isStickyHeader(childPos)) {
				offset = stickyHeaderHeight - child.getHeight();
			}

			// Only children below the top edge get the offset. For a sticky-header child this
			// moves its bottom to top plus stickyHeaderHeight.
			int childBottom = child.getTop() > 0 ? child.getBottom() + offset : child.getBottom();
			if (childBottom > contactPoint) {
				if (child.getTop() <= contactPoint) {
					// This child overlaps the contactPoint
					childInContact = child;
					break;
				}
			}
		}

		return childInContact;
	}

	/**
	 * Translates the current header so that the next header pushes it up.
	 */
	private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
		c.save();
		// With the next top at 40 and a header height of 100, the header is drawn at -60, so its
		// visible 40px bottom meets the next header.
		c.translate(0, (nextHeader.getTop() - currentHeader.getHeight()));
		currentHeader.draw(c);
		c.restore();
	}
}
