package com.lordador.myhelper.modules.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lordador.myhelper.modules.newui.MainTabsPager;
import com.lordador.myhelper.modules.pwd.PwdSettingActivity;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.sp.StatedPerference;

/**
 * The launcher. With a password stored, a launch goes through the password gate first, which
 * opens this screen again without ACTION_MAIN. Otherwise the first run shows the guide and later
 * runs the main tabs.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		if (Intent.ACTION_MAIN.equals(getIntent().getAction())
				&& StrUtil.notEmptyOrNull(StatedPerference.getPwdInfo())) {
			intent = new Intent(this, PwdSettingActivity.class);
			intent.putExtra("pwd_setting", 3);
		} else if (StatedPerference.getInstallTime() == 0) {
			// No install time yet: this is the first run.
			StatedPerference.setInstallTime(System.currentTimeMillis());
			intent = new Intent(this, GuideViewPager.class);
		} else {
			intent = new Intent(this, MainTabsPager.class);
		}
		startActivity(intent);
		finish();
	}
}
