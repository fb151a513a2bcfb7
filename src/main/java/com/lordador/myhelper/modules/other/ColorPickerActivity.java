/*
 * Opens a color-picker dialog when the button is tapped and stores the chosen color as the theme
 * color through StatedPerference.
 */
package com.lordador.myhelper.modules.other;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lordador.androidutils.component.colorpicker.ColorPickerDialog;
import com.lordador.androidutils.component.colorpicker.ColorPickerSwatch;
import com.lordador.myhelper.R;
import com.lordador.myhelper.utils.sp.StatedPerference;

public class ColorPickerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_color);

		final ColorPickerDialog dialog = new ColorPickerDialog();
		// Nine ARGB colors with the last one preselected, shown in 3 columns of small swatches.
		dialog.initialize(R.string.app_name, new int[] { 0xFF00FFFF,
				0xFFCCCCCC, 0xFF000000, 0xFF0000FF, 0xFF00FF00, 0xFFFF00FF,
				0xFFFF0000, 0xFF888888, 0xFFFFFF00 }, 0xFFFFFF00, 3, ColorPickerDialog.SIZE_SMALL);
		// The selected color is saved at once; this screen does not apply it to its own views.
		dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				StatedPerference.setColorTheme(color);
			}
		});
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown as a fragment under the tag "colorpicker", and
				// getSupportFragmentManager needs the FragmentActivity base class.
				dialog.show(getSupportFragmentManager(), "colorpicker");
			}
		});
	}

}
