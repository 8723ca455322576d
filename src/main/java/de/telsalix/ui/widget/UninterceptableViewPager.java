/*
 * A ViewPager that stops its parent from intercepting touches once a gesture turns out to be
 * mostly horizontal. Every touch event first feeds a GestureDetector, whose listener reports true
 * for a scroll that moves farther along x than y. That result sets a lock flag, which is handed to
 * the parent through requestDisallowInterceptTouchEvent before the pager handles the event as
 * usual.
 */
package de.telsalix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

public class UninterceptableViewPager extends androidx.viewpager.widget.ViewPager {

    private GestureDetector mGestureDetector;
    /**
     * True while the current gesture counts as horizontal; the parent is then told not to
     * intercept.
     */
    private boolean mIsLockOnHorizontalAxis = false;

    public UninterceptableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new XScrollDetector());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once a horizontal scroll is detected the lock holds for the rest of the gesture, and the
        // detector is not consulted again until ACTION_UP or ACTION_CANCEL clears it.
        if (!mIsLockOnHorizontalAxis) {
            mIsLockOnHorizontalAxis = mGestureDetector.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIsLockOnHorizontalAxis = false;
        }
        ViewParent parent = this.getParent();
        if (parent != null) {
            // Runs on every event, so passing false after the reset hands interception back to the
            // parent.
            parent.requestDisallowInterceptTouchEvent(mIsLockOnHorizontalAxis);
        }
        return super.onTouchEvent(event);
    }

    private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Compares this step's magnitudes: distanceX -12 and distanceY 5 give 12 > 5, so true;
            // equal magnitudes give false.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
