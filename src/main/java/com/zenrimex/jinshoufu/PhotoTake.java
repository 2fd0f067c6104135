/*
 * Two-pass bitmap loading: first read only the image size, then decode at a power-of-two sample
 * size chosen so neither side drops below the requested size.
 */
package com.zenrimex.jinshoufu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 拍照图片的缩放读取
 */
public class PhotoTake {

	/**
	 * 按要求的宽高缩小读入图片，避免大图占满内存
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		// 先只读图片尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// 算出缩小倍数后再真正读入
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Finds the largest power of two keeping both halved sides at or above the target. For
			// 4000x3000 with a 1000x750 target: 1→2, 2→4 (1000≥1000, 750≥750), then stop at 4, so
			// the image decodes at 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
