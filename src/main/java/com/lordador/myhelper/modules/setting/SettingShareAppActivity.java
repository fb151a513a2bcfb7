/*
 * Runs the recommend-to-friends screen. initViews builds one share message from a fixed text and
 * link, and each of the two rows sends it: one through StrUtil.SendTo, the other through the
 * ShareUtil instance.
 */
package com.lordador.myhelper.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.umeng.analytics.MobclickAgent;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.ShareUtil;
import com.lordador.myhelper.modules.base.BaseHomeActivity;
import com.lordador.myhelper.utils.StrUtil;

/**
 * 推荐给朋友
 */
public class SettingShareAppActivity extends BaseHomeActivity implements View.OnClickListener {

	private TableRow sharesys;
	private TableRow sharesocial;

	private StringBuffer shareInfo; //分享信息
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_share);
        actionBar.setTitle("推荐给朋友");
        initViews();
    }
	
	private void initViews() {
		sharesys = (TableRow) findViewById(R.id.tablerow_sharesys);
		sharesocial = (TableRow) findViewById(R.id.tablerow_sharesocial);
		sharesys.setOnClickListener(this);
		sharesocial.setOnClickListener(this);
		
		// The message is built once, when the views are set up, so every tap shares the same text.
		shareInfo = new StringBuffer();
		shareInfo.append("推荐一款好用的笔记,记账类应用 #收纳盒子# ")
		.append(" http://www.appchina.com/app/com.lordador.myhelper/ ");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This row passes the plain message to StrUtil.SendTo; the other row hands it to the
		// ShareUtil instance.
		case R.id.tablerow_sharesys:
			StrUtil.SendTo(this, shareInfo.toString());
			break;
		case R.id.tablerow_sharesocial:
			ShareUtil.getInstance(this).share(this, shareInfo.toString());
			break;
		default:
			break;
		}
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
}
