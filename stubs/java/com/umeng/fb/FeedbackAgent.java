/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), which can't be had here.
 * It opens no feedback screen and says so with a toast.
 */
package com.umeng.fb;

import android.app.Activity;
import android.widget.Toast;

public class FeedbackAgent {

	private final Activity activity;

	public FeedbackAgent(Activity activity) {
		this.activity = activity;
	}

	public void startFeedbackActivity() {
		Toast.makeText(activity, "反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
