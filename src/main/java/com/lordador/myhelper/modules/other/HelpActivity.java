package com.lordador.myhelper.modules.other;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.base.BaseHomeActivity;

/**
 * One page of text naming the app's functions.
 */
public class HelpActivity extends BaseHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle("功能介绍");
		TextView tvHelp = new TextView(this);
		tvHelp.setPadding(24, 24, 24, 24);
		tvHelp.setText(R.string.help_text);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(tvHelp);
		setContentView(scrollView);
	}
}
