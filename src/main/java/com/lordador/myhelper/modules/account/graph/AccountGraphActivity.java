/*
 * Shows a swipeable pager whose pages come from GraphFragmentAdapter. The adapter is given the
 * support fragment manager, which manages the page fragments for this activity.
 */
package com.lordador.myhelper.modules.account.graph;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lordador.myhelper.R;

/**
 * 支出图表:本周与每月两页
 */
public class AccountGraphActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_account_graph);
		getSupportActionBar().setTitle("支出图表");
		ViewPager pager = (ViewPager) findViewById(R.id.vpGraph);
		pager.setAdapter(new GraphFragmentAdapter(getSupportFragmentManager()));
	}
}
