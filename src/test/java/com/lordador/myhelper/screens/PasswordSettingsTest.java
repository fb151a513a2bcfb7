/*
 * Walks the settings screens the way a user would. The password flow runs from the privacy screen
 * through PwdActivity to the numeric keyboard activity. Every result is read back from
 * StatedPerference, which holds the one stored code and the auto-location flag. The about and
 * share screens are checked through the intents and toasts they produce. The password steps depend
 * on each other: the change step needs the code set before it, and the cancel step needs the
 * changed code.
 */
package com.lordador.myhelper.screens;

import static com.lordador.myhelper.screens.ScreenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.other.GuideViewPager;
import com.lordador.myhelper.modules.other.HelpActivity;
import com.lordador.myhelper.modules.pwd.PwdActivity;
import com.lordador.myhelper.modules.pwd.PwdSettingActivity;
import com.lordador.myhelper.modules.setting.SettingAboutAppActivity;
import com.lordador.myhelper.modules.setting.SettingPrivacyActivity;
import com.lordador.myhelper.modules.setting.SettingShareAppActivity;
import com.lordador.myhelper.utils.sp.StatedPerference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordSettingsTest {

	/** Opens the keyboard from the password screen's row and types the codes, each ended by 确定. */
	private static PwdSettingActivity keyboard(PwdActivity pwd, int row, String... codes) {
		// Each call taps the row again and builds a new keyboard activity from the intent
		// PwdActivity started. That is why every step gets its own k and never reuses an earlier
		// one.
		pwd.findViewById(row).performClick();
		PwdSettingActivity k = follow(pwd, PwdSettingActivity.class);
		for (String code : codes) {
			for (char c : code.toCharArray()) {
				// A '<' presses delete, and any other character c indexes DIGITS by c - '0'. The
				// code must hold only digits and '<'. The later assertion that "12399<4" confirms
				// "1234" implies input stops at four digits: 1239 is kept, the extra 9 is dropped,
				// '<' removes the 9, and 4 gives 1234.
				k.findViewById(c == '<' ? R.id.btnDel : DIGITS[c - '0']).performClick();
			}
			// Sure is pressed after every code, so one call covers both the entry and the
			// confirmation steps.
			k.findViewById(R.id.btnSure).performClick();
		}
		return k;
	}

	/**
	 * The position in this array is the digit itself, so the button ids must stay in order 0 to 9.
	 */
	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	/** Set (a mismatch refused), change, a wrong code refused, cancel with the code. */
	@Test
	public void passwordIsSetChangedAndCancelled() {
		Activity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
		privacy.findViewById(R.id.tablerow_pwd).performClick();
		PwdActivity pwd = follow(privacy, PwdActivity.class);
		// With no stored code, the toggle row offers to set one.
		assertEquals("设置密码", text(pwd, R.id.tvTurn));

		// A confirmation that differs from the first code is refused on the keyboard screen, and
		// the stored code stays the empty string.
		PwdSettingActivity k = keyboard(pwd, R.id.tvTurn, "1234", "1235");
		assertEquals("两次输入密码不一致~", text(k, R.id.tvPwd));
		assertEquals("", StatedPerference.getPwdInfo());
		k = keyboard(pwd, R.id.tvTurn, "1234", "12399<4");
		// The keyboard finishing is the sign that the code was accepted.
		assertTrue(k.isFinishing());
		assertEquals("1234", StatedPerference.getPwdInfo());

		// Changing first asks for the old code, so a wrong one stops there with a message.
		k = keyboard(pwd, R.id.tvChange, "4321");
		assertEquals("原始密码不正确~", text(k, R.id.tvPwd));
		// Takes the old code, then the new one twice.
		k = keyboard(pwd, R.id.tvChange, "1234", "5678", "5678");
		assertTrue(k.isFinishing());
		assertEquals("5678", StatedPerference.getPwdInfo());

		// A new PwdActivity is built here because the toggle row's label is read when the screen
		// is created. Once a code exists, the label offers to cancel instead of set.
		pwd = Robolectric.buildActivity(PwdActivity.class).setup().get();
		assertEquals("取消密码", text(pwd, R.id.tvTurn));
		// The first code no longer counts after the change; only the current code cancels, and
		// cancelling stores the empty string.
		k = keyboard(pwd, R.id.tvTurn, "1234");
		assertEquals("原始密码不正确~", text(k, R.id.tvPwd));
		k = keyboard(pwd, R.id.tvTurn, "5678");
		assertTrue(k.isFinishing());
		assertEquals("", StatedPerference.getPwdInfo());
	}

	/** Version, guide, help, feedback, update and market on the about screen. */
	@Test
	public void aboutShowsTheVersionAndOpensItsRows() throws Exception {
		Activity about = Robolectric.buildActivity(SettingAboutAppActivity.class).setup().get();
		assertEquals("MyHelper 1.0", text(about, R.id.tvVersion));
		about.findViewById(R.id.tablerow_welcome).performClick();
		// The guide must be told it was opened from the about screen through this boolean extra.
		assertTrue(started(about, GuideViewPager.class).getBooleanExtra("is_from_about", false));
		about.findViewById(R.id.tablerow_function).performClick();
		started(about, HelpActivity.class);
		about.findViewById(R.id.tablerow_feedback).performClick();
		// toast waits on the looper until this text is the latest toast, then resets the toasts so
		// the next check cannot match this one.
		toast("反馈服务暂不可用");
		about.findViewById(R.id.tablerow_update).performClick();
		toast("当前已是最新版本");
		about.findViewById(R.id.tablerow_market).performClick();
		// The market row starts a plain intent whose data carries the app's package, not a
		// chooser.
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals("market://details?id=com.lordador.myhelper", market.getDataString());
	}

	/** With no market app the tap only says so. */
	@Test
	public void aboutWithoutAMarketSaysSo() throws Exception {
		Activity about = Robolectric.buildActivity(SettingAboutAppActivity.class).setup().get();
		// With activity checking on, Robolectric only starts an activity when one matches the
		// intent. The market intent then fails, and the screen must fall back to the toast.
		shadowOf(about.getApplication()).checkActivities(true);
		about.findViewById(R.id.tablerow_market).performClick();
		assertEquals("很抱歉没能找着匹配的Android市场!", ShadowToast.getTextOfLatestToast());
	}

	/** The auto-location row and box both store the choice; share sends the app's text both ways. */
	@Test
	public void privacyTogglesLocationAndShareAppShares() {
		Activity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
		CheckBox cb = (CheckBox) privacy.findViewById(R.id.cb_autoLocation);
		assertFalse(cb.isChecked());
		privacy.findViewById(R.id.tablerow_autoLocation).performClick();
		// A tap on the row flips the box, and the box's change stores the value at once.
		assertTrue(cb.isChecked() && StatedPerference.getAutoLocation());
		cb.setChecked(false);
		// Unchecking the box directly also writes the preference, so both paths store the choice.
		assertFalse(StatedPerference.getAutoLocation());
		privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
		// A rebuilt screen reads its starting state from the stored value.
		assertFalse(((CheckBox) privacy.findViewById(R.id.cb_autoLocation)).isChecked());

		Activity share = Robolectric.buildActivity(SettingShareAppActivity.class).setup().get();
		share.findViewById(R.id.tablerow_sharesys).performClick();
		// Both share rows go through a chooser, and shared unwraps the intent inside it. The
		// system share row checks the start of the text and the social row its fixed ending.
		assertTrue(shared(share).getStringExtra(Intent.EXTRA_TEXT).startsWith("推荐一款好用的笔记"));
		share.findViewById(R.id.tablerow_sharesocial).performClick();
		assertTrue(shared(share).getStringExtra(Intent.EXTRA_TEXT).endsWith(" -来自#收纳盒子#"));
	}
}
