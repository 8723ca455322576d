/*
 * ViewPager whose swiping can be switched off. With paging disabled, both touch methods return
 * false without reaching ViewPager, so the pages stay put.
 */
package de.telsalix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public PhotoViewPager(Context context) {
    	super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			// An IllegalArgumentException from ViewPager's interception is swallowed and treated
			// as not intercepting.
			return mPagingEnabled && super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
