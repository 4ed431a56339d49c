package com.sl.qmess.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 资源工具
 */
public class MyResources {

	/** The drawable resource id as a Bitmap. */
	public static Bitmap getImage(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}
}
