/*
 * Runs the privacy settings screen. One row opens the password screen, and another row toggles the
 * auto-location preference kept in StatedPerference. The checkbox starts from the stored value and
 * writes each change back, so a tap on the box or on the row leaves the box and the preference
 * matching.
 */
package com.lordador.myhelper.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;

import com.umeng.analytics.MobclickAgent;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.base.BaseHomeActivity;
import com.lordador.myhelper.modules.pwd.PwdActivity;
import com.lordador.myhelper.utils.sp.StatedPerference;

public class SettingPrivacyActivity extends BaseHomeActivity implements View.OnClickListener {
	private TableRow tableRowPwd;
	private TableRow tableRowLocation;
	private CheckBox cbLocation;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_privacy);
		actionBar.setTitle("隐私");
		
		initViews();
	}
	
	private void initViews() {
		cbLocation = (CheckBox)findViewById(R.id.cb_autoLocation);
		tableRowLocation = (TableRow) findViewById(R.id.tablerow_autoLocation);
		tableRowPwd = (TableRow) findViewById(R.id.tablerow_pwd);

		tableRowPwd.setOnClickListener(this);
		tableRowLocation.setOnClickListener(this);
		// The box is set before its listener is attached, so restoring the stored state does not
		// write the preference back again.
		cbLocation.setChecked(StatedPerference.getAutoLocation());
		cbLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StatedPerference.setAutoLocation(true);
				} else {
					StatedPerference.setAutoLocation(false);
				}
			}
		});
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
		case R.id.tablerow_pwd:
			Intent intent =new Intent (this ,PwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tablerow_autoLocation:
			// The row flips the stored value rather than reading the box. setChecked calls the
			// change listener, which already saves the new value, so the explicit save after it
			// repeats the same write.
			if (StatedPerference.getAutoLocation()) {
				cbLocation.setChecked(false);
				StatedPerference.setAutoLocation(false);
			} else {
				cbLocation.setChecked(true);
				StatedPerference.setAutoLocation(true);
			}
			break;

		default:break;
		}
	}
}
