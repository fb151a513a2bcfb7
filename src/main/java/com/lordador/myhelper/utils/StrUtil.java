package com.lordador.myhelper.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class StrUtil {

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private static final Random random = new Random();

	public static boolean isEmptyOrNull(String str) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static boolean notEmptyOrNull(String str) {
		return !isEmptyOrNull(str);
	}

	public static boolean listNotNull(List<?> list) {
		return list != null && !list.isEmpty();
	}

	/** A random opaque colour, darker than white so that it shows on a light screen. */
	public static int randomRGB() {
		// Each channel is 0..199, so the lightest possible result is rgb(199, 199, 199).
		return Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200));
	}

	public static void copyText(Activity ctx, String text) {
		ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("MyHelper", text));
		// The toast comes after the clip is set, so it reports the copy that was just made.
		L.toastShort("已复制");
	}

	/** Shares the text through the system's share chooser. */
	public static void SendTo(Activity ctx, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		ctx.startActivity(Intent.createChooser(intent, "分享"));
	}

	/** The weekday of the day dayOffset days from today, such as 周三. */
	public static String toEDay(int dayOffset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so -1 indexes WEEK_DAYS, which starts
		// at 周日. The add rolls across months, so offset 1 on the last day of a month gives the 1st
		// of the next one.
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * The thumbnail path of a picture kept by the image chooser: name.jpg gives name_thumb.jpg
	 * in the same folder (a name without extension gets _thumb appended). Null stays null.
	 */
	public static String replaceMiniPicturePath(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		// The dot must come at least two characters after the last slash. A dot in a folder name
		// or a leading dot is then not taken as an extension: "a.b/c" gives "a.b/c_thumb" and
		// "/x/.nomedia" gives "/x/.nomedia_thumb".
		if (dot > slash + 1) {
			return path.substring(0, dot) + "_thumb" + path.substring(dot);
		}
		return path + "_thumb";
	}
}
