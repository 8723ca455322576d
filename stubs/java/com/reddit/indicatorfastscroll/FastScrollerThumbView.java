// Stand-in for reddit's indicator-fast-scroll FastScrollerThumbView (library not served by any
// registry): while a letter of its FastScrollerView is touched, shows that letter in a round bubble
// beside it. It expects to share its parent and its top edge with the FastScrollerView.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FastScrollerThumbView extends FrameLayout {

    private final TextView mBubble;
    private final int mBubbleSize;

    public FastScrollerThumbView(Context context) {
        this(context, null);
    }

    public FastScrollerThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBubbleSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.DKGRAY);
        mBubble = new TextView(context);
        mBubble.setBackground(background);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mBubble.setGravity(Gravity.CENTER);
        mBubble.setVisibility(INVISIBLE);
        addView(mBubble, new LayoutParams(mBubbleSize, mBubbleSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setupWithFastScroller(FastScrollerView fastScrollerView) {
        fastScrollerView.setThumbView(this);
    }

    /**
     * @param centerY the letter's vertical centre in the coordinates of the shared parent
     */
    void show(String text, float centerY) {
        mBubble.setText(text);
        mBubble.setTranslationY(centerY - getTop() - mBubbleSize / 2f);
        mBubble.setVisibility(VISIBLE);
    }

    void hide() {
        mBubble.setVisibility(INVISIBLE);
    }
}
