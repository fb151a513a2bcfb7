/*
 * Converts a dp count to screen pixels for the given resources' display metrics.
 */
package com.lordador.androidutils.component.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
  public static int dpToPx(Resources res, int dp) {
    // applyDimension returns a float, and the cast truncates it, so 1.5 px becomes 1.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        res.getDisplayMetrics());
  }
}
