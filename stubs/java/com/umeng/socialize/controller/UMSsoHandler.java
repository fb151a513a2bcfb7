/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here:
 * a sign-in handler. Sign-in services are not rebuilt, so it authorizes nothing.
 */
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

	/** The request code whose results this handler takes. */
	protected int requestCode;

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
