/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here: the platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QZONE, SINA, TENCENT, DOUBAN, RENREN, EMAIL, SMS, QQ
}
