/*
 * Sizes the pager to the natural height of its first child instead of the height the parent
 * offers, by measuring twice.
 */
package de.telsalix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wrapper class to make ViewPager respect content size, not maximum possible one.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the pager normally before any child is read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {
            int height = 0;
            View child = getChildAt(0);
            if (child != null) {
                // Keeps the pager's width spec but leaves the height unbounded, so the child
                // reports the height its content needs.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }

            // A child wanting 300 px yields an EXACTLY 300 spec; only child 0 counts, and any
            // taller page is cut to that height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
