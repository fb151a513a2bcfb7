/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here: Tencent Weibo sign-in.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		requestCode = 5658;
	}
}
