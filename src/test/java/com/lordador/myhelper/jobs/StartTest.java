/*
 * Robolectric tests of where a launch goes. On a first run the splash opens the guide, on later
 * runs it opens the main tabs, and with a stored password it opens the PIN gate. launch builds
 * SplashActivity for a launcher start and returns the intent it started. finishGuide pages to the
 * guide's last page and presses its button, and typed presses digit buttons and then confirm. What
 * one step stores in preferences, such as the install time, decides where the next launch goes.
 */
package com.lordador.myhelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.newui.MainTabsPager;
import com.lordador.myhelper.modules.other.GuideViewPager;
import com.lordador.myhelper.modules.other.SplashActivity;
import com.lordador.myhelper.modules.pwd.PwdSettingActivity;
import com.lordador.myhelper.utils.sp.StatedPerference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Launches the app from the launcher and returns the screen the splash opened. */
	private static Intent launch() {
		// ACTION_MAIN makes this a launcher start. The splash must already be finishing once it
		// has started the next screen.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The guide's last page, with its button pressed. */
	private static GuideViewPager finishGuide(Intent intent) {
		GuideViewPager guide = Robolectric.buildActivity(GuideViewPager.class, intent).setup().get();
		ViewPager vp = (ViewPager) guide.findViewById(R.id.vpGuide);
		// Jumps to the last page. The idle lets the page change complete before the start button
		// is looked up.
		vp.setCurrentItem(vp.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Kit.byText(vp, "开始使用").performClick();
		assertTrue(guide.isFinishing());
		return guide;
	}

	@Test
	public void firstRunShowsGuideThenMainTabs() {
		Intent guide = launch();
		assertEquals(GuideViewPager.class.getName(), guide.getComponent().getClassName());
		// The first launch records an install time, which is why the second launch below skips the
		// guide.
		assertTrue(StatedPerference.getInstallTime() > 0);
		Intent tabs = shadowOf(finishGuide(guide)).getNextStartedActivity();
		assertEquals(MainTabsPager.class.getName(), tabs.getComponent().getClassName());
		Robolectric.buildActivity(MainTabsPager.class, tabs).setup();
		// later runs go straight to the main tabs
		assertEquals(MainTabsPager.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void guideFromAboutOnlyCloses() {
		// Opened from the about screen, the guide only finishes and starts nothing.
		Intent intent = new Intent().putExtra("is_from_about", true);
		intent.setClassName("com.lordador.myhelper", GuideViewPager.class.getName());
		assertNull(shadowOf(finishGuide(intent)).getNextStartedActivity());
	}

	private static PwdSettingActivity typed(Intent gate, int... ids) {
		// Each call builds a new gate from the same intent, so the wrong and right attempts each
		// start with no digits typed.
		PwdSettingActivity pwd = Robolectric.buildActivity(PwdSettingActivity.class, gate).setup().get();
		for (int id : ids) {
			pwd.findViewById(id).performClick();
		}
		pwd.findViewById(R.id.btnSure).performClick();
		return pwd;
	}

	@Test
	public void storedPasswordGateLetsOnlyTheRightCodeThrough() {
		StatedPerference.setPwdInfo("1234");
		// A stored PIN plus a nonzero install time send the splash past the guide, straight to the
		// gate.
		StatedPerference.setInstallTime(1L);
		Intent gate = launch();
		assertEquals(PwdSettingActivity.class.getName(), gate.getComponent().getClassName());
		// Mode 3 is what the splash passes the gate for checking a stored PIN.
		assertEquals(3, gate.getIntExtra("pwd_setting", 0));
		PwdSettingActivity wrong = typed(gate, R.id.button1, R.id.button2, R.id.button3, R.id.button5);
		// A wrong code keeps the gate open and starts nothing.
		assertFalse(wrong.isFinishing());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		PwdSettingActivity right = typed(gate, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
		assertTrue(right.isFinishing());
		// the gate reopens the splash without ACTION_MAIN, which goes on to the main tabs
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class, shadowOf(right).getNextStartedActivity()).setup().get();
		assertEquals(MainTabsPager.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
