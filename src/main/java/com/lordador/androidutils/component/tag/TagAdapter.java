/*
 * Adapter for one page of tags. It takes a slice of a shared tag list by page index and shows each
 * tag as a centered single-line TextView.
 */
package com.lordador.androidutils.component.tag;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordador.myhelper.global.GlobalConstants;

import java.util.ArrayList;

/**
 * The tags of one page of a TagGridView: page p shows tags p*TAG_PAGE_NUM up to
 * (p+1)*TAG_PAGE_NUM - 1 of the full list.
 */
public class TagAdapter extends BaseAdapter {

	private final Context ctx;
	private final int start;
	private final int count;
	private final ArrayList<String> allTags;

	public TagAdapter(Context ctx, int pageIndex, ArrayList<String> allTags) {
		this.ctx = ctx;
		this.allTags = allTags;
		this.start = pageIndex * GlobalConstants.TAG_PAGE_NUM;
		// Clamps the count to what remains of the list. With a page size of 8 and 20 tags, page 2
		// starts at 16 and shows 4, and a page past the end shows 0.
		this.count = Math.max(0, Math.min(GlobalConstants.TAG_PAGE_NUM, allTags.size() - start));
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return allTags.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the full list, so they stay unique across pages.
		return start + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused with only its text reset, so the styling is applied just once,
		// when the view is created.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(ctx);
			int pad = (int) (6 * ctx.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextColor(Color.DKGRAY);
			tv.setBackgroundColor(0xFFEEEEEE);
		}
		tv.setText((String) getItem(position));
		return tv;
	}
}
