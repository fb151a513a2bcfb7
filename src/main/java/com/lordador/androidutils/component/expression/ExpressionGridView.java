/*
 * Shows every emoji image of ExpressionUtil in a six-column grid backed by the inner adapter,
 * whose positions index CODES and IMAGES alike. Taps do nothing until initEt binds an EditText.
 */
package com.lordador.androidutils.component.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * A grid of the emoji images. Once bound with initEt, a tap puts that emoji's code at the
 * edit text's cursor (replacing any selection), shown as its image.
 */
public class ExpressionGridView extends GridView implements AdapterView.OnItemClickListener {

	private EditText et;

	public ExpressionGridView(Context context) {
		this(context, null);
	}

	public ExpressionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(6);
		setAdapter(new ExpressionAdapter());
		setOnItemClickListener(this);
	}

	public void initEt(EditText et) {
		this.et = et;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (et == null) {
			return;
		}
		// Selection ends may be -1 when there is no cursor and may come in either order, so they
		// are sorted and clamped to 0.
		int start = Math.max(0, Math.min(et.getSelectionStart(), et.getSelectionEnd()));
		int end = Math.max(0, Math.max(et.getSelectionStart(), et.getSelectionEnd()));
		String code = ExpressionUtil.CODES[position];
		et.getText().replace(start, end, ExpressionUtil.getExpressionString(code));
		// The cursor lands after the inserted code: with the cursor at 4, inserting [f03] leaves
		// it at 9.
		et.setSelection(start + code.length());
	}

	private class ExpressionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ExpressionUtil.CODES.length;
		}

		@Override
		public Object getItem(int position) {
			return ExpressionUtil.CODES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its size and padding; only a new one gets a 40 dp square with
			// an eighth of that (5 dp) as padding.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(getContext());
				int size = (int) (40 * getResources().getDisplayMetrics().density);
				int pad = size / 8;
				iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				iv.setPadding(pad, pad, pad, pad);
			}
			iv.setImageResource(ExpressionUtil.IMAGES[position]);
			return iv;
		}
	}
}
