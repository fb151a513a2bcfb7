package com.lordador.androidutils.component.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lordador.myhelper.R;
import com.lordador.myhelper.global.SharedApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji codes such as [f03] stored in note text, and their images.
 */
public class ExpressionUtil {

	/** The codes, in the order the emoji grid shows them; the image of CODES[i] is IMAGES[i]. */
	public static final String[] CODES = { "[f00]", "[f01]", "[f02]", "[f03]", "[f04]",
			"[f05]", "[f06]", "[f07]", "[f08]", "[f09]", "[f10]", "[f11]" };
	/**
	 * Must keep the same length and order as CODES, because lookups go by shared index.
	 */
	public static final int[] IMAGES = { R.drawable.expr_f00, R.drawable.expr_f01,
			R.drawable.expr_f02, R.drawable.expr_f03, R.drawable.expr_f04, R.drawable.expr_f05,
			R.drawable.expr_f06, R.drawable.expr_f07, R.drawable.expr_f08, R.drawable.expr_f09,
			R.drawable.expr_f10, R.drawable.expr_f11 };

	/**
	 * Matches "[f" plus two digits plus "]". Matches missing from CODES, such as [f12], stay plain
	 * text.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("\\[f\\d\\d\\]");

	/** The image of a code, or 0 when the code is unknown. */
	private static int getImageRes(String code) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(code)) {
				return IMAGES[i];
			}
		}
		// 0 is never a valid resource id, so it can mark an unknown code.
		return 0;
	}

	/**
	 * The text with every known emoji code shown as its image; other text (unknown codes
	 * included) is kept as it is. Null gives an empty text.
	 */
	public static CharSequence getExpressionString(String text) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		Context ctx = SharedApplication.getInstance();
		// Emoji are drawn at 22 dp. At density 3 that is 66 px a side.
		int size = (int) (22 * ctx.getResources().getDisplayMetrics().density);
		Matcher m = CODE_PATTERN.matcher(text);
		while (m.find()) {
			int res = getImageRes(m.group());
			if (res != 0) {
				Drawable d = ctx.getResources().getDrawable(res);
				d.setBounds(0, 0, size, size);
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image span.
				spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
