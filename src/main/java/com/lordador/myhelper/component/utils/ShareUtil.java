/*
 * Holds one shared social-sharing controller that opens a share panel for text, optionally with an
 * image. getInstance creates the single instance on first call and registers the QQ platform and
 * the QZone and Tencent Weibo SSO handlers. Each share call re-runs that setup with the current
 * activity, sets the content with a fixed suffix, chooses the platforms and opens the panel. The
 * hosting activity must pass its onActivityResult calls to this class for SSO logins to finish.
 */
package com.lordador.myhelper.component.utils;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

public class ShareUtil {

	private static ShareUtil instance;
	public static final String ShareKey = "com.umeng.share";
	private UMSocialService mController = UMServiceFactory.getUMSocialService(ShareKey,RequestType.SOCIAL);
	/**
	 * The activity argument is not stored; initCommon receives the activity separately.
	 */
	private ShareUtil(Activity ctx){}
	
	public final static ShareUtil getInstance(Activity ctx){
		if(instance == null){
			instance = new ShareUtil(ctx);
			// Runs only when the instance is first created; later getInstance calls return the
			// same object regardless of the activity passed.
			instance.initCommon(ctx, null, null);
		}
		return instance;
	}
	
	private void initCommon(Activity ctx, String content, UMImage image){
		mController.getConfig().supportQQPlatform(ctx, "http://share-home.example/");
        mController.getConfig().setSsoHandler(new QZoneSsoHandler(ctx));
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}
	private void init(Activity ctx,String content,UMImage image){
		initCommon(ctx, content, image);
		// Every shared text gets this suffix appended; a null content becomes the text "null"
		// followed by the suffix, per Java string concatenation.
		String shareContent = content+" -来自#收纳盒子#";
		// A null image, as passed by the two-argument share, leaves only text in the share.
		mController.setShareMedia(image);
		mController.setShareContent(shareContent);
		
		mController.getConfig().setPlatforms(
				SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.RENREN);
		// These removals come after setPlatforms, so email, SMS and QQ are kept out of the panel.
		mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL);
		mController.getConfig().removePlatform(SHARE_MEDIA.SMS);
		mController.getConfig().removePlatform(SHARE_MEDIA.QQ);
	}
	
	public void share(Activity ctx,String content){
		init(ctx, content, null);
		mController.openShare(ctx, false);
	}
	
	public void share(Activity ctx,String content,UMImage image){
		init(ctx, content, image);
		mController.openShare(ctx, false);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		/**使用SSO授权必须添加如下代码 */
		if(mController!=null){
			// The handler is looked up by request code; null means the result did not come from an
			// SSO login, and it is then ignored.
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if(ssoHandler != null){
			   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
}
