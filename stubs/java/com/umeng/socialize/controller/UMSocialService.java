/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
 * openShare hands the share content, and the image when one is set, to Android's share chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		shareMedia = image;
	}

	/**
	 * forceLogin and the config's platforms are ignored here; Umeng shows its own panel of those
	 * platforms instead of Android's chooser.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		intent.setType("text/plain");
		if (shareMedia != null && shareMedia.getBitmap() != null) {
			String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
					shareMedia.getBitmap(), "share", shareContent);
			if (uri != null) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
				intent.setType("image/*");
			}
		}
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
