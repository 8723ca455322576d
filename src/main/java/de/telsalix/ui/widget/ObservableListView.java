/*
 * Sticky-header list that reports scroll changes to a ScrollCallback and turns horizontal flings
 * into swipe-left or swipe-right calls on an OnSwipeListener. Every touch is fed to a gesture
 * detector from onInterceptTouchEvent, which only observes. The list's own interception result is
 * returned unchanged, so swipes never take touches away from scrolling or item clicks. Both
 * listeners are optional and may be set at any time.
 */
package de.telsalix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ObservableListView extends StickyListHeadersListView {
	public ObservableListView(Context context) {
		super(context);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public interface ScrollCallback {
		void onScrollChanged(int visibleHeight, int verticalScrollOffset, int totalHeight);
	}

	public interface OnSwipeListener {
		void onSwipeLeft();

		void onSwipeRight();
    }

	/**
	 * A fling must travel more than 100 px and move faster than 100 px/s along its dominant axis.
	 */
	private static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		private OnSwipeListener mSwipeListener;

		public void setOnSwipeListener(OnSwipeListener listener) {
			mSwipeListener = listener;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();

				// A fling counts as horizontal only when it moved more in x than in y. For
				// example, dx 150 and dy 40 at 300 px/s is a right swipe, while dx 80 is too
				// short. The method returns true only after a listener was notified, and listener
				// exceptions are logged rather than thrown.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							Log.d(ObservableListView.class.getSimpleName(), "List touch: onSwipeRight");
							if (mSwipeListener == null) {
								return false;
							}

							try {
								mSwipeListener.onSwipeRight();
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						} else {
							Log.d(ObservableListView.class.getSimpleName(), "List touch: onSwipeLeft");
							if (mSwipeListener == null) {
								return false;
							}

							try {
								mSwipeListener.onSwipeLeft();
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}

						return true;
					}
				} else {
					if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						// vertical flings are not handled
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			return false;
		}
	}

	/**
	 * Field initialisers run after the super constructor and before init(), so the detector built
	 * in init() always gets this listener.
	 */
	private GestureListener mGestureListener = new GestureListener();
	private GestureDetectorCompat mGestureDetector;
	private ScrollCallback mCallback;

	private void init() {
		mGestureDetector = new GestureDetectorCompat(getContext(), mGestureListener);
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mGestureListener.setOnSwipeListener(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallback != null) {
			// Passes the visible height, the current offset and the total scrollable height, all
			// in the list's scroll units.
			mCallback.onScrollChanged(computeVerticalScrollExtent(), computeVerticalScrollOffset(), computeVerticalScrollRange());
		}
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	public void setCallbacks(ScrollCallback callback) {
		mCallback = callback;
	}

	public int getVerticalScrollOffset() {
		return computeVerticalScrollOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The detector's result is ignored and interception is left to the superclass.
		mGestureDetector.onTouchEvent(event);
		return super.onInterceptTouchEvent(event);
	}
}
