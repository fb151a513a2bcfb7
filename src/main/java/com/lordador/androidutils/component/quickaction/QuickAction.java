/*
 * Builds a PopupWindow around a LinearLayout of TextViews, one added per addActionItem call,
 * stacked or in a row by the constructor's orientation. Each item's click handler captures its
 * position and id when added and closes the popup after notifying the listener; show drops the
 * popup below the anchor only when there is at least one item.
 */
package com.lordador.androidutils.component.quickaction;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup listing its action items by title under an anchor view. A tap on an item reports
 * the item's position and id to the listener and closes the popup.
 */
public class QuickAction {

	/** orientation 0: items stacked; anything else: items side by side. */
	public static final int VERTICAL = 0;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Activity activity;
	private final PopupWindow popup;
	private final LinearLayout track;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Activity activity, int orientation) {
		this.activity = activity;
		track = new LinearLayout(activity);
		track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL
				: LinearLayout.HORIZONTAL);
		track.setBackgroundColor(0xEE333333);

		// A focusable popup sized to its content; setting a background drawable, even a
		// transparent one, is what lets touches outside close it.
		popup = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		// The position is the item's index at the time it is added, so the first item reports 0.
		final int pos = items.size();
		final int actionId = item.getActionId();
		items.add(item);

		float density = activity.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(activity);
		tv.setText(item.getTitle());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding((int) (20 * density), (int) (10 * density), (int) (20 * density),
				(int) (10 * density));
		tv.setClickable(true);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, actionId);
				}
				popup.dismiss();
			}
		});
		track.addView(tv);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		// Showing over an activity that is finishing is skipped, as is showing an empty popup.
		if (!items.isEmpty() && !activity.isFinishing()) {
			popup.showAsDropDown(anchor);
		}
	}
}
