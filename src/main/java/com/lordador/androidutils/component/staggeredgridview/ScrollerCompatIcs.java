/*
 * Returns a Scroller's current velocity through getCurrVelocity, which needs API level 14 or
 * later.
 */
package com.lordador.androidutils.component.staggeredgridview;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {

	@TargetApi(14)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}

}
