/*
 * Splits the content width into equal columns, one per Bar, and draws each bar in the middle 70%
 * of its column, with heights taken relative to the largest value. Bands of one and a half text
 * heights above and below the bar area hold the value labels and the names. onTouchEvent turns a
 * press and release on the same column into one onClick with that column's index.
 */
package com.lordador.androidutils.component.simplegrap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws one bar per Bar, side by side, with heights scaled to the largest value; the value
 * (with the unit) is written above a bar and its name under it. A tap on a bar's column reports
 * that bar's index.
 */
public class BarGraph extends View {

	public interface OnBarClickedListener {
		void onClick(int index);
	}

	private ArrayList<Bar> bars = new ArrayList<Bar>();
	private String unit = "";
	private OnBarClickedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	/**
	 * Column under the last ACTION_DOWN, or -1 when the press missed every bar or the gesture has
	 * ended.
	 */
	private int downIndex = -1;

	public BarGraph(Context context) {
		this(context, null);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Null means no bars. */
	public void setBars(ArrayList<Bar> bars) {
		this.bars = bars == null ? new ArrayList<Bar>() : bars;
		invalidate();
	}

	public void setUnit(String unit) {
		this.unit = unit == null ? "" : unit;
		invalidate();
	}

	public void setOnBarClickedListener(OnBarClickedListener listener) {
		this.listener = listener;
	}

	/** The width each bar owns: the content width split evenly. */
	private float slotWidth() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		return bars.isEmpty() ? 0 : (float) w / bars.size();
	}

	/** The index of the bar whose column holds x, or -1. */
	private int indexAt(float x) {
		float slot = slotWidth();
		if (slot <= 0) {
			return -1;
		}
		int i = (int) ((x - getPaddingLeft()) / slot);
		// The x >= padding check is needed because the int cast truncates toward zero: x just left
		// of the padding gives about -0.5, which would become column 0. With 300 px of content and
		// 3 bars, x = 250 gives column 2.
		return x >= getPaddingLeft() && i >= 0 && i < bars.size() ? i : -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bars.isEmpty()) {
			return;
		}
		float slot = slotWidth();
		float textH = paint.getTextSize() * 1.5f;
		float top = getPaddingTop() + textH;
		float bottom = getHeight() - getPaddingBottom() - textH;
		int max = 0;
		for (Bar bar : bars) {
			max = Math.max(max, bar.getValue());
		}
		RectF rect = new RectF();
		for (int i = 0; i < bars.size(); i++) {
			Bar bar = bars.get(i);
			float left = getPaddingLeft() + i * slot + slot * 0.15f;
			float right = left + slot * 0.7f;
			// Negative values draw with no height, and a largest value of 0 or less draws no bars
			// at all; values 5 and 10 over a 200 px area give 100 and 200 px.
			float h = max > 0 ? (bottom - top) * Math.max(0, bar.getValue()) / max : 0;
			rect.set(left, bottom - h, right, bottom);
			paint.setColor(bar.getColor());
			canvas.drawRect(rect, paint);

			paint.setColor(Color.DKGRAY);
			float cx = (left + right) / 2;
			canvas.drawText(bar.getValue() + unit, cx, rect.top - textH / 4, paint);
			if (bar.getName() != null) {
				canvas.drawText(bar.getName(), cx, bottom + textH * 0.8f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downIndex = indexAt(event.getX());
			// Claiming the gesture only for a press on a bar lets presses elsewhere pass to other
			// views.
			return downIndex != -1;
		case MotionEvent.ACTION_UP:
			int index = indexAt(event.getX());
			// A release counts only over the same column as the press, so sliding to another bar
			// reports nothing.
			if (index != -1 && index == downIndex && listener != null) {
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				listener.onClick(index);
			}
			downIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			downIndex = -1;
			return true;
		default:
			return downIndex != -1;
		}
	}
}
