/*
 * Checks that ShareUtil.share opens the system chooser around an ACTION_SEND intent. The intent's
 * text must be the message followed by the fixed suffix " -来自#收纳盒子#". Robolectric records the
 * started activity instead of showing the chooser.
 */
package com.lordador.myhelper.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordador.myhelper.component.utils.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

	@Test
	public void shareOpensTheShareChooserWithContentAndSuffix() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();

		ShareUtil.getInstance(activity).share(activity, "今天天气不错");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("今天天气不错 -来自#收纳盒子#", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
