/*
 * Shows a usage summary screen: it counts the rows in the note, account, checklist and day tables
 * through ORMLite DAOs. It builds a summary sentence from those counts and the days since install,
 * and feeds the same four counts to a bar graph. onCreate must run initViews before initData,
 * because initData fills the graph view that initViews looks up. The text kept in sbInfo is reused
 * by the share menu item, and the database helper that getHelper fetches lazily is released in
 * onDestroy.
 */
package com.lordador.myhelper.modules.other;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.androidutils.component.simplegrap.Bar;
import com.lordador.androidutils.component.simplegrap.BarGraph;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.ShareUtil;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.data.base.CheckListData;
import com.lordador.myhelper.data.base.DayData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.global.SharedApplication;
import com.lordador.myhelper.modules.base.BaseHomeActivity;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.ViewUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.util.ArrayList;

public class AppSumActivity extends BaseHomeActivity {

	private RuntimeExceptionDao<NoteData, Integer> noteDao = null;
	private RuntimeExceptionDao<CheckListData, Integer> checkListDao = null;
	private RuntimeExceptionDao<AccountData, Integer> accountListDao = null;
	private RuntimeExceptionDao<DayData, Integer> remindListDao = null;
	private long checkListCount, accountCount, noteCount, remindCount;
	private DatabaseHelper databaseHelper = null;
	private int useDay = 0;
	private StringBuffer sbInfo;
	private BarGraph barGraph;
	private ArrayList<Bar> points;

	/**
	 * Fetches the ORMLite helper through OpenHelperManager on first use and caches it;
	 * OpenHelperManager counts these acquisitions, so each one is balanced by the releaseHelper
	 * call in onDestroy.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_appsum);

		initViews();

		initData();
	}

	/**
	 * @des 核心方法
	 */
	private void initData() {

		// Created before the try block so sbInfo is never null afterwards; if a query or the
		// install-time lookup throws before the append, it stays empty, the info text is blank and
		// sharing is skipped.
		sbInfo = new StringBuffer();
		
		try {
			// Each DAO is looked up only while still null, so a repeated call reuses the ones
			// already held.
			if (noteDao == null) {
				noteDao = getHelper().getNoteDataDao();
			}
			if (checkListDao == null) {
				checkListDao = getHelper().getCheckListDataDao();
			}
			if (accountListDao == null) {
				accountListDao = getHelper().getAccountDataDao();
			}
			if (remindListDao == null) {
				remindListDao = getHelper().getDayDataDao();
			}
			noteCount = noteDao.countOf();
			accountCount = accountListDao.countOf();
			checkListCount = checkListDao.countOf();
			remindCount = remindListDao.countOf();
			useDay = -TimeUtils.diffNowDays(StatedPerference.getInstallTime());
			sbInfo.append("感谢有你,收纳盒子已陪伴你走过").append(useDay).append("个日夜[v6.0.6算起],为你记下").append(noteCount).append("篇笔记,").append(accountCount).append("条账目信息,")
					.append(checkListCount).append("条计划,").append(remindCount).append("个提醒");

			// One bar per table, each given a random color, so the colors change on every visit;
			// the long counts are narrowed to int for the graph.
			points = new ArrayList<Bar>();

			Bar noteBar = new Bar();
			noteBar.setColor(StrUtil.randomRGB());
			noteBar.setName("笔记");
			noteBar.setValue((int) noteCount);
			points.add(noteBar);

			Bar accountBar = new Bar();
			accountBar.setColor(StrUtil.randomRGB());
			accountBar.setName("账目");
			accountBar.setValue((int) accountCount);
			points.add(accountBar);

			Bar planBar = new Bar();
			planBar.setColor(StrUtil.randomRGB());
			planBar.setName("计划");
			planBar.setValue((int) checkListCount);
			points.add(planBar);

			Bar remindBar = new Bar();
			remindBar.setColor(StrUtil.randomRGB());
			remindBar.setName("提醒");
			remindBar.setValue((int) remindCount);
			points.add(remindBar);
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}

		// barGraph is null when the layout has no view with that id, and then only the text is
		// set.
		if (barGraph != null) {
			barGraph.setUnit(" ");
			barGraph.setBars(points);
		}

		// set some views
		ViewUtils.setTextView(this, R.id.tvInfo, sbInfo.toString());
	}

	/**
	 * @des 初始化View
	 */
	private void initViews() {
		actionBar.setTitle("统计");

		barGraph = (BarGraph) findViewById(R.id.bargraph);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title "share" is also what onOptionsItemSelected matches on, so the two strings must
		// stay the same.
		MenuItem item = menu.add("share");
		item.setIcon(R.drawable.share);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Sharing is skipped when the summary is empty, for example after a query failed in
		// initData.
		if (item.getTitle().equals("share") && StrUtil.notEmptyOrNull(sbInfo.toString())) {
			ShareUtil.getInstance(this).share(this, sbInfo.toString());
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics tracks sessions from onResume and onPause, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper only if getHelper acquired one, and clears the field so a later call
		// cannot release it twice.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
}
