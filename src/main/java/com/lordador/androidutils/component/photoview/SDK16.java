/*
 * Wraps View.postOnAnimation, an API 16 method, so callers must check the version first.
 */
package com.lordador.androidutils.component.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    static public void postOnAnimation(View view, Runnable r) {
            view.postOnAnimation(r);
    }
}
