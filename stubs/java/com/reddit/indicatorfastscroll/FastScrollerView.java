// Stand-in for reddit's indicator-fast-scroll FastScrollerView (library not served by any registry): a
// vertical column of index letters built from a RecyclerView's adapter; touching a letter scrolls the
// list to the first item with that letter.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class FastScrollerView extends LinearLayout {

    private final List<FastScrollItemIndicator> mIndicators = new ArrayList<>();
    // The first adapter position of each indicator, in the same order.
    private final List<Integer> mPositions = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Function1<? super Integer, ? extends FastScrollItemIndicator> mGetItemIndicator;
    private FastScrollerThumbView mThumbView;

    public FastScrollerView(Context context) {
        this(context, null);
    }

    public FastScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Builds the index from the adapter now and again after every change of its data. The callback
     * maps an adapter position to its indicator, or to null for an item without one.
     */
    public void setupWithRecyclerView(RecyclerView recyclerView,
            Function1<? super Integer, ? extends FastScrollItemIndicator> getItemIndicator) {
        mRecyclerView = recyclerView;
        mGetItemIndicator = getItemIndicator;
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateIndicators();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateIndicators();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateIndicators();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateIndicators();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                updateIndicators();
            }
        });
        updateIndicators();
    }

    void setThumbView(FastScrollerThumbView thumbView) {
        mThumbView = thumbView;
    }

    private void updateIndicators() {
        mIndicators.clear();
        mPositions.clear();
        removeAllViews();
        int count = mRecyclerView.getAdapter().getItemCount();
        for (int position = 0; position < count; position++) {
            FastScrollItemIndicator indicator = mGetItemIndicator.invoke(position);
            if (indicator != null && !mIndicators.contains(indicator)) {
                mIndicators.add(indicator);
                mPositions.add(position);
                TextView letter = new TextView(getContext());
                letter.setText(((FastScrollItemIndicator.Text) indicator).getText());
                letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                letter.setGravity(Gravity.CENTER);
                addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    // Touches go to this view, not to the letters, so a finger can slide along the column.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 0) {
                    select(indexAt(event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mThumbView != null) {
                    mThumbView.hide();
                }
                return true;
            default:
                return true;
        }
    }

    // Above the first letter counts as the first one, below the last as the last one.
    private int indexAt(float y) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            if (y < getChildAt(i).getBottom()) {
                return i;
            }
        }
        return getChildCount() - 1;
    }

    private void select(int index) {
        int position = mPositions.get(index);
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
        if (mThumbView != null) {
            View letter = getChildAt(index);
            mThumbView.show(((FastScrollItemIndicator.Text) mIndicators.get(index)).getText(),
                    getTop() + (letter.getTop() + letter.getBottom()) / 2f);
        }
    }
}
