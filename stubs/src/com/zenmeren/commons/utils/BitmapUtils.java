// Stand-in for the maker's common library (com.zenmeren.commons.utils.BitmapUtils), not served by
// any registry: bitmap scaling and low-resolution decoding from disk.
package com.zenmeren.commons.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/** Longest side, in pixels, of a bitmap decoded by getBitmapFromDiskWithLowResolution. */
	private static final int LOW_RESOLUTION_MAX_SIDE = 512;

	/**
	 * Scales src, keeping its width / height ratio, to the largest size that fits in
	 * maxWidth x maxHeight (smaller images are scaled up too).
	 */
	public static Bitmap createScaledBitmapDependingOnRatio(Bitmap src, int maxWidth, int maxHeight, boolean filter) {
		float ratio = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
		int width = Math.max(1, Math.round(src.getWidth() * ratio));
		int height = Math.max(1, Math.round(src.getHeight() * ratio));
		return Bitmap.createScaledBitmap(src, width, height, filter);
	}

	/**
	 * Decodes the image file at path, subsampled by a power of two so that its longest side is at
	 * most LOW_RESOLUTION_MAX_SIDE pixels. Null when the file is not a decodable image.
	 */
	public static Bitmap getBitmapFromDiskWithLowResolution(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);

		int sampleSize = 1;
		int longestSide = Math.max(bounds.outWidth, bounds.outHeight);
		while (longestSide / (sampleSize * 2) >= LOW_RESOLUTION_MAX_SIDE) {
			sampleSize *= 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
