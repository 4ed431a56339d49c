package com.sl.qmess.util;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class ImageTools {

	/** The bitmap scaled to width by height. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
