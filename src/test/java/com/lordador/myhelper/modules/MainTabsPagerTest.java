/*
 * One Robolectric test of the main tabs screen. The intent_from extra picks the starting page: 3
 * opens the checklist, and 4, delivered as a new intent, switches to the reminders page. Each page
 * is found by the tag FragmentPagerAdapter gives it, "android:switcher:<pager id>:<position>",
 * using the pager's current item. Every overflow title is then checked against the screen it
 * starts.
 */
package com.lordador.myhelper.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lordador.myhelper.R;
import com.lordador.myhelper.TestDatabase;
import com.lordador.myhelper.jobs.Kit;
import com.lordador.myhelper.modules.newui.CheckListF;
import com.lordador.myhelper.modules.newui.MainTabsPager;
import com.lordador.myhelper.modules.remind.RemindF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabsPagerTest {

	@Test
	public void notificationsOpenTheirPageAndTheMenuOpensTheOtherScreens() throws Exception {
		// A fresh database lets every page load without old rows.
		TestDatabase.fresh();
		Intent fromChecklist = new Intent(Intent.ACTION_MAIN).putExtra("intent_from", 3);
		ActivityController<MainTabsPager> controller = Robolectric.buildActivity(MainTabsPager.class, fromChecklist).setup();
		MainTabsPager tabs = controller.get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.vpMain);
		assertEquals(6, tabs.getSupportActionBar().getTabCount());
		assertEquals("清单", tabs.getSupportActionBar().getSelectedTab().getText());
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":"
				+ pager.getCurrentItem()) instanceof CheckListF);

		// newIntent delivers the extra to the running activity, which moves the pager without
		// recreating the screen.
		controller.newIntent(new Intent().putExtra("intent_from", 4));
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":"
				+ pager.getCurrentItem()) instanceof RemindF);

		// the overflow entries and their screens, picked with the reminders page's items beside them
		String[] screens = { "记账 AccountAddActivity", "分类统计 AccountTagSumActivity", "图表 AccountGraphActivity",
				"相册 PictureGridAcitvity", "统计 AppSumActivity", "主题 ColorPickerActivity", "隐私 SettingPrivacyActivity",
				"推荐 SettingShareAppActivity", "关于 SettingAboutAppActivity" };
		for (String screen : screens) {
			// The part before the space is the menu title and the part after it is the class's
			// simple name. Matching only the suffix leaves the package free, and the pair becomes
			// the failure message.
			Kit.menu(tabs, screen.split(" ")[0]);
			assertTrue(screen, shadowOf(tabs).getNextStartedActivity().getComponent().getClassName().endsWith("." + screen.split(" ")[1]));
		}
	}
}
