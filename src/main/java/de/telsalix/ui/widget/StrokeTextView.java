/*
 * Text view that draws outlined text. Each frame paints the text twice: first as a stroke in the
 * strokeColor attribute, then filled in the normal text colour on top.
 */
package de.telsalix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import de.telsalix.R;

public class StrokeTextView extends androidx.appcompat.widget.AppCompatTextView {
	private int mStrokeWidth;
	private int mStrokeColor;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
		// Both attributes default to 0, which gives a zero-width, transparent outline when they
		// are unset.
		mStrokeWidth = styledAttributes.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, 0);
		mStrokeColor = styledAttributes.getColor(R.styleable.StrokeTextView_strokeColor, 0);
		styledAttributes.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int textColor = getCurrentTextColor();

		final TextPaint paint = getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.BEVEL);

		// The text colour is saved first because the stroke pass replaces it for a moment. The
		// fill pass then covers the inner half of the stroke, so the outline shows only outside
		// the glyphs.
		setTextColor(mStrokeColor);
		paint.setStrokeWidth(mStrokeWidth);
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		setTextColor(textColor);
		super.onDraw(canvas);
	}
}
