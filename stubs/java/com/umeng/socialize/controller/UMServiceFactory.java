/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
