/*
 * Inflates a four-cell text row into this layout and caches each cell, so callers fill them
 * through the getters without looking them up again.
 */
package com.lordador.myhelper.component.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordador.myhelper.R;

/**
 * A row of four TextViews (ids tv1..tv4), hidden until ViewUtils.showViews shows them.
 */
public class TvView extends LinearLayout {

	private TextView tv1, tv2, tv3, tv4;

	public TvView(Activity activity) {
		super(activity);
		// attachToRoot true places the inflated views inside this LinearLayout, which the
		// findViewById calls below rely on.
		LayoutInflater.from(activity).inflate(R.layout.view_tv_row, this, true);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
	}

	public TextView getTv1() {
		return tv1;
	}

	public TextView getTv2() {
		return tv2;
	}

	public TextView getTv3() {
		return tv3;
	}

	public TextView getTv4() {
		return tv4;
	}
}
