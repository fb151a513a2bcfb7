/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here: an image to share.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.graphics.Bitmap;

public class UMImage {

	private final Bitmap bitmap;

	public UMImage(Activity activity, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
