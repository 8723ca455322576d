package de.telsalix.ui.appearance;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Keeps the top-left outWidth by outHeight region of the bitmap (at most the whole bitmap) rather than scaling it.
 */
public class TopCropTransformation extends BitmapTransformation {
	@Override
	protected Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
		return Bitmap.createBitmap(toTransform, 0,0, Math.min(outWidth, toTransform.getWidth()), Math.min(outHeight, toTransform.getHeight()));
	}

	/**
	 * Nothing is added to the disk cache key here.
	 */
	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {

	}
}
