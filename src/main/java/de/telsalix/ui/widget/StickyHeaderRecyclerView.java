package de.telsalix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.telsalix.adapter.StickyHeaderRecyclerAdapter;
import de.telsalix.ui.appearance.StickyHeaderDecoration;

/**
 * Sticky header with view clicks using the decoration
 *
 * The recycler adapter handles a lot for us already:
 * ** provides the header layout, bind the header data
 * ** provides info if the item at a provided position is a header
 */
public class StickyHeaderRecyclerView extends RecyclerView
		implements StickyHeaderDecoration.StickyHeaderInterface {
	private StickyHeaderDecoration mDecoration;
	private GestureDetectorCompat mGestureDetector;

	/**
	 * Only the attribute constructor exists, so the view can be created only with an AttributeSet,
	 * as in layout inflation.
	 */
	public StickyHeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// mDecoration is assigned after the detector is built. The tap callback reads it only when
		// a tap happens, which is after construction.
		mGestureDetector = new GestureDetectorCompat(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						mDecoration.onHeaderClick();
						return true;
					}
				});

		mDecoration = new StickyHeaderDecoration(this);
		addItemDecoration(mDecoration);
	}

	/**
	 * Needed for GestureDetector to work
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// performClick runs once, when the touch ends.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Needed to correctly handle the scrolling, otherwise the header will not be clickable
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Touches within the header's height from the top are always taken from the children, so
		// taps on the header reach the detector. Rows under the header never receive them.
		if (e.getY() <= mDecoration.stickyHeaderHeight) {
			return true;
		}

		return super.onInterceptTouchEvent(e);
	}

	@Override
	public int getStickyHeaderPositionForItem(int itemPosition) {
		// Walks upward to the nearest header, e.g. headers at 0 and 5 and item 7 give 5. Returns
		// -1 if a row on the way hides the header or if no header lies above.
		int position = itemPosition;

		while (!isStickyHeader(position)) {
			if (hideStickyHeader(position)) {
				return -1;
			}

			position--;

			if (position < 0) {
				position = -1;
				break;
			}
		}

		return position;
	}

	@Override
	public int getStickyHeaderLayout() {
		// The adapter must be a StickyHeaderRecyclerAdapter, and the same holds for the casts
		// below.
		StickyHeaderRecyclerAdapter adapter = (StickyHeaderRecyclerAdapter)getAdapter();
		return adapter.getStickyHeaderLayout();
	}

	@Override
	public void bindStickyHeaderData(View header, int headerPosition) {
		StickyHeaderRecyclerAdapter adapter = (StickyHeaderRecyclerAdapter)getAdapter();
		adapter.bindStickyHeaderData(header, headerPosition);
	}

	@Override
	public boolean isStickyHeader(int itemPosition) {
		StickyHeaderRecyclerAdapter adapter = (StickyHeaderRecyclerAdapter)getAdapter();
		return adapter.isStickyHeader(itemPosition);
	}

	@Override
	public boolean hideStickyHeader(int itemPosition) {
		StickyHeaderRecyclerAdapter adapter = (StickyHeaderRecyclerAdapter)getAdapter();
		return adapter.hideStickyHeader(itemPosition);
	}
}
