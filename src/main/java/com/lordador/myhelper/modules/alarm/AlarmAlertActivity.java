package com.lordador.myhelper.modules.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordador.myhelper.component.reciever.StaticWakeLock;
import com.lordador.myhelper.data.base.AlarmData;

/**
 * Shows a ringing alarm's name; its button releases the wake lock and closes.
 */
public class AlarmAlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmData alarm = (AlarmData) getIntent().getSerializableExtra("alarm");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tvName = new TextView(this);
		tvName.setTextSize(24);
		tvName.setText(alarm == null || alarm.getName() == null ? "提醒" : alarm.getName());
		Button btnOk = new Button(this);
		btnOk.setText("知道了");
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StaticWakeLock.lockOff(AlarmAlertActivity.this);
				finish();
			}
		});
		layout.addView(tvName);
		layout.addView(btnOk);
		setContentView(layout);
	}
}
