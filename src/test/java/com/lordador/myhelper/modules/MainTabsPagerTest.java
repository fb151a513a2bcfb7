package com.lordador.myhelper.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.lordador.myhelper.R;
import com.lordador.myhelper.TestDatabase;
import com.lordador.myhelper.modules.newui.CheckListF;
import com.lordador.myhelper.modules.newui.MainTabsPager;
import com.lordador.myhelper.modules.remind.RemindF;
import com.lordador.myhelper.modules.setting.SettingAboutAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabsPagerTest {

	@Test
	public void notificationsOpenTheirPageAndTheMenuOpensTheOtherScreens() {
		TestDatabase.fresh();
		Intent fromChecklist = new Intent(Intent.ACTION_MAIN).putExtra("intent_from", 3);
		ActivityController<MainTabsPager> controller = Robolectric.buildActivity(MainTabsPager.class, fromChecklist).setup();
		MainTabsPager tabs = controller.get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.vpMain);
		assertEquals(6, tabs.getSupportActionBar().getTabCount());
		assertEquals("清单", tabs.getSupportActionBar().getSelectedTab().getText());
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":"
				+ pager.getCurrentItem()) instanceof CheckListF);

		controller.newIntent(new Intent().putExtra("intent_from", 4));
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":"
				+ pager.getCurrentItem()) instanceof RemindF);

		MenuBuilder menu = new MenuBuilder(tabs);
		tabs.onCreateOptionsMenu(menu);
		assertEquals(9, menu.size());
		tabs.onOptionsItemSelected(menu.getItem(8));
		assertEquals(SettingAboutAppActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
