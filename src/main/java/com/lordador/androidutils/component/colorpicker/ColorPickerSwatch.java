/*
 * Draws one colour as a filled circle and, when built as checked, a white ring and centre dot over
 * it; a click passes the colour to the listener given at construction. The colour and checked
 * state are fixed for the life of the view.
 */
package com.lordador.androidutils.component.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One round colour cell; the selected one carries a white ring and dot.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final int color;
	private final boolean checked;
	private final OnColorSelectedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerSwatch(Context context, int color, boolean checked,
			OnColorSelectedListener listener) {
		super(context);
		this.color = color;
		this.checked = checked;
		this.listener = listener;
		setOnClickListener(this);
	}

	public int getColor() {
		return color;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius fits the smaller side: a 128 x 96 px view gives cx = 64, cy = 48 and r = 48.
		float r = Math.min(cx, cy);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, r, paint);
		if (checked) {
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			// The ring sits at three quarters of the radius with a stroke of an eighth, and the
			// dot has a quarter: r = 48 gives a 36 px ring, 6 px stroke and 12 px dot.
			paint.setStrokeWidth(r / 8);
			canvas.drawCircle(cx, cy, r * 0.75f, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, r / 4, paint);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onColorSelected(color);
		}
	}
}
