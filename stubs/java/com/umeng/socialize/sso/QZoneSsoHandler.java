/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here: QZone sign-in.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity) {
		requestCode = 5657;
	}
}
