/*
 * Builds a dialog fragment whose content is a vertical stack of horizontal rows of
 * ColorPickerSwatch views, one per colour from the arguments. initialize must run before the
 * dialog is shown, because onCreateDialog reads every setting back from the arguments bundle,
 * while the listener is kept only in a field. Each swatch calls back into this fragment, which
 * forwards the colour to the listener and then dismisses itself.
 */
package com.lordador.androidutils.component.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;

/**
 * A dialog showing the given colours as swatches in rows of the given number of columns, the
 * selected one marked. A tap reports the colour and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements
		ColorPickerSwatch.OnColorSelectedListener {

	/** Swatch size options of initialize: 1 large, 2 small. */
	public static final int SIZE_LARGE = 1;
	public static final int SIZE_SMALL = 2;

	/**
	 * Keys of the arguments bundle; initialize writes them and onCreateDialog reads them, so both
	 * sides must use the same key.
	 */
	private static final String KEY_TITLE_ID = "title_id";
	private static final String KEY_COLORS = "colors";
	private static final String KEY_SELECTED = "selected_color";
	private static final String KEY_COLUMNS = "columns";
	private static final String KEY_SIZE = "size";

	private ColorPickerSwatch.OnColorSelectedListener listener;

	public ColorPickerDialog() {
	}

	public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
		Bundle args = new Bundle();
		args.putInt(KEY_TITLE_ID, titleResId);
		args.putIntArray(KEY_COLORS, colors);
		args.putInt(KEY_SELECTED, selectedColor);
		args.putInt(KEY_COLUMNS, columns);
		args.putInt(KEY_SIZE, size);
		setArguments(args);
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context ctx = getActivity();
		int[] colors = args.getIntArray(KEY_COLORS);
		int selected = args.getInt(KEY_SELECTED);
		// A zero or negative column count becomes 1, which keeps the modulo below from dividing by
		// zero.
		int columns = Math.max(1, args.getInt(KEY_COLUMNS));
		float density = ctx.getResources().getDisplayMetrics().density;
		// SIZE_LARGE gives 64 dp cells and any other value gives 48 dp; at density 2.0 that is 128
		// or 96 px.
		int swatchSize = (int) ((args.getInt(KEY_SIZE) == SIZE_LARGE ? 64 : 48) * density);
		int margin = (int) (4 * density);

		LinearLayout table = new LinearLayout(ctx);
		table.setOrientation(LinearLayout.VERTICAL);
		table.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
		LinearLayout row = null;
		for (int i = 0; i < colors.length; i++) {
			// A new row starts at every multiple of columns: 5 colours in 3 columns give rows of 3
			// and 2.
			if (i % columns == 0) {
				row = new LinearLayout(ctx);
				row.setOrientation(LinearLayout.HORIZONTAL);
				table.addView(row);
			}
			// Selection is matched by colour value, so every swatch whose colour equals selected
			// is marked.
			ColorPickerSwatch swatch = new ColorPickerSwatch(ctx, colors[i],
					colors[i] == selected, this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swatchSize, swatchSize);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(swatch, lp);
		}

		return new AlertDialog.Builder(ctx).setTitle(args.getInt(KEY_TITLE_ID)).setView(table)
				.create();
	}

	@Override
	public void onColorSelected(int color) {
		// The listener hears the colour before the dialog closes; with no listener a tap only
		// closes it.
		if (listener != null) {
			listener.onColorSelected(color);
		}
		dismiss();
	}
}
