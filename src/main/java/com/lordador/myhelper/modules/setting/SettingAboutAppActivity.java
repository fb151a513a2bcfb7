/*
 * Runs the about screen. It shows the app name with the version, makes this activity the click
 * listener for five table rows, and sends each tap in onClick to the store page, the guide pages,
 * the help screen, the feedback screen or an update check. MobclickAgent is told of each resume
 * and pause, so its session follows this activity's lifecycle.
 */
package com.lordador.myhelper.modules.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.base.BaseHomeActivity;
import com.lordador.myhelper.modules.other.GuideViewPager;
import com.lordador.myhelper.modules.other.HelpActivity;
import com.lordador.myhelper.utils.DeviceUtil;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.ViewUtils;

/**
 * 关于软件
 */
public class SettingAboutAppActivity extends BaseHomeActivity implements View.OnClickListener {

	private TableRow market;
	private TableRow welcome;
	private TableRow function;
	private TableRow feedback;
	private TableRow update;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_aboutapp);
		actionBar.setTitle("关于软件");
		//版本号
		ViewUtils.setTextView(this,R.id.tvVersion,getResources().getString(R.string.app_name) + " " + DeviceUtil.getVersionName(this));
		// The rows are looked up after setContentView, because findViewById only finds views in
		// the layout already set.
		initViews();
	}

	private void initViews() {
		market = (TableRow) findViewById(R.id.tablerow_market);
		welcome = (TableRow) findViewById(R.id.tablerow_welcome);
		function = (TableRow) findViewById(R.id.tablerow_function);
		feedback = (TableRow) findViewById(R.id.tablerow_feedback);
		update = (TableRow) findViewById(R.id.tablerow_update);

		market.setOnClickListener(this);
		welcome.setOnClickListener(this);
		function.setOnClickListener(this);
		feedback.setOnClickListener(this);
		update.setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tablerow_market:
			goMark();
			break;
		case R.id.tablerow_welcome:
			Intent welcomeIntent =new Intent(this,GuideViewPager.class);
			// The guide is flagged as opened from this screen, so it can act differently from a
			// first launch.
			welcomeIntent.putExtra("is_from_about",true);
			startActivity(welcomeIntent);
			break;
		case R.id.tablerow_function:
			Intent intent =new Intent(this,HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.tablerow_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.tablerow_update:
			goUpdate();
			break;
		default:
			break;
		}
	}
	private void goMark() {
        try {
            // The market: scheme only resolves when a store app is installed; without one,
            // startActivity throws ActivityNotFoundException, which is caught below and shown as a
            // toast.
            Uri uri=Uri.parse("market://details?id=com.lordador.myhelper");
            Intent it=new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
		} catch (Exception e) {
			L.toastShort("很抱歉没能找着匹配的Android市场!");
			e.printStackTrace();
		}
	}

	private void goUpdate() {
		UmengUpdateAgent.update(this);
		// Turning off the automatic popup leaves the listener to decide what the user sees for
		// each result.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Status 0 passes the response to the update dialog; 1 to 3 each show a toast
				// (already up to date, Wi-Fi only, network problem); any other status does
				// nothing.
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(SettingAboutAppActivity.this,updateInfo);
					break;
				case 1:
					L.toastShort("当前已是最新版本");
					break;
				case 2:
					L.toastShort("没有wifi连接， 只在wifi下更新");
					break;
				case 3:
					L.toastShort("网络出问题了~");
					break;
				default:
					break;
				}
			}
		});
	}
}
