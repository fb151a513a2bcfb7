package com.lordador.myhelper.modules.newui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.account.AccountAddActivity;
import com.lordador.myhelper.modules.account.graph.AccountGraphActivity;
import com.lordador.myhelper.modules.account.sum.AccountTagSumActivity;
import com.lordador.myhelper.modules.newui.fragment.BackUpFragment;
import com.lordador.myhelper.modules.newui.fragment.CalFragment;
import com.lordador.myhelper.modules.newui.fragment.PictureGridAcitvity;
import com.lordador.myhelper.modules.other.AppSumActivity;
import com.lordador.myhelper.modules.other.ColorPickerActivity;
import com.lordador.myhelper.modules.remind.RemindF;
import com.lordador.myhelper.modules.setting.SettingAboutAppActivity;
import com.lordador.myhelper.modules.setting.SettingPrivacyActivity;
import com.lordador.myhelper.modules.setting.SettingShareAppActivity;
import com.lordador.myhelper.modules.weather.WeatherFragment;

/**
 * The main screen: one tab and page per module. A notification opens the page of its
 * "intent_from" extra.
 */
public class MainTabsPager extends SherlockFragmentActivity implements ActionBar.TabListener {

	/** The pages, in tab order. */
	private static final Class<?>[] PAGES = { NoteF.class, CalFragment.class, WeatherFragment.class,
			CheckListF.class, RemindF.class, BackUpFragment.class };
	private static final String[] TITLES = { "笔记", "日历", "天气", "清单", "提醒", "备份" };
	/** The overflow menu: its titles and the screens they open. */
	private static final String[] MENU_TITLES = { "记账", "分类统计", "图表", "相册", "统计", "主题", "隐私", "推荐", "关于" };
	private static final Class<?>[] MENU_SCREENS = { AccountAddActivity.class, AccountTagSumActivity.class,
			AccountGraphActivity.class, PictureGridAcitvity.class, AppSumActivity.class, ColorPickerActivity.class,
			SettingPrivacyActivity.class, SettingShareAppActivity.class, SettingAboutAppActivity.class };
	/** The overflow items' group; the pages add theirs to group 0, and the activity sees their taps first. */
	private static final int MENU_GROUP = 1;

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewPager = new ViewPager(this);
		mViewPager.setId(R.id.vpMain);
		setContentView(mViewPager);
		mViewPager.setOffscreenPageLimit(PAGES.length);
		mViewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String title : TITLES) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		showPageOf(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showPageOf(intent);
	}

	private void showPageOf(Intent intent) {
		int page = intent.getIntExtra("intent_from", 0);
		if (page >= 0 && page < PAGES.length) {
			mViewPager.setCurrentItem(page);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_TITLES.length; i++) {
			menu.add(MENU_GROUP, i, i, MENU_TITLES[i]).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getGroupId() == MENU_GROUP) {
			startActivity(new Intent(this, MENU_SCREENS[item.getItemId()]));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private class PagesAdapter extends FragmentPagerAdapter {

		PagesAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return Fragment.instantiate(MainTabsPager.this, PAGES[position].getName());
		}

		@Override
		public int getCount() {
			return PAGES.length;
		}
	}
}
