/*
 * Sizes the image view to the largest box that has the drawable's aspect ratio and fits the
 * measured width and height. Without a drawable it measures normally.
 */
package de.telsalix.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class AdaptableImageView extends androidx.appcompat.widget.AppCompatImageView {
	public AdaptableImageView(Context context) {
		super(context);
	}

	public AdaptableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);

			// fit the drawable's aspect ratio into the available space
			float spaceAspect = height / (float)width;
			float aspect = drawable.getIntrinsicHeight() / (float)drawable.getIntrinsicWidth();

			// Example: 400×300 space (0.75) and a 200×100 drawable (0.5) take the full width,
			// giving 400×200. A 100×200 drawable (2.0) takes the full height instead, giving
			// 150×300.
			if (spaceAspect > aspect) {
				// use width
				setMeasuredDimension(width, Math.round(aspect * width));
			} else {
				// use height
				setMeasuredDimension(Math.round((float)height / aspect), height);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
