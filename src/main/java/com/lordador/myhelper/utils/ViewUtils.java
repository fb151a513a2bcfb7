/*
 * Applies one action to each view found by id in the activity: showing it, attaching a click
 * listener, or setting its text. An id missing from the current layout finds null, and the call
 * then throws NullPointerException.
 */
package com.lordador.myhelper.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

	public static void showViews(Activity ctx, int... ids) {
		for (int id : ids) {
			ctx.findViewById(id).setVisibility(View.VISIBLE);
		}
	}

	public static void bindClickListenerOnViews(Activity ctx, View.OnClickListener listener, int... ids) {
		for (int id : ids) {
			ctx.findViewById(id).setOnClickListener(listener);
		}
	}

	public static void setTextView(Activity ctx, int id, String text) {
		((TextView) ctx.findViewById(id)).setText(text);
	}
}
