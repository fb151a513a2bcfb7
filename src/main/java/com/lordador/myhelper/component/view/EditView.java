/*
 * Provides a padded, full-width list-header row around one single-line text field whose Enter key
 * runs a subclass action instead of inserting text. A hardware Enter is caught by the key listener
 * and a soft-keyboard done action by the editor-action listener; both lead to enterKeyDo, where
 * the subclass reads the text through getEtInput.
 */
package com.lordador.myhelper.component.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list-header row holding one single-line EditText; the Enter key (or the keyboard's done
 * action) calls enterKeyDo instead of adding a line break.
 */
public abstract class EditView extends LinearLayout {

	private EditText etInput;

	public EditView(Activity activity) {
		super(activity);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Converts 8 dp to pixels; at density 2.0 this pads 16 px on every side.
		int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		etInput = new EditText(activity);
		etInput.setSingleLine(true);
		etInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both the down and up events of Enter are consumed, so the field never receives a
				// line break, but the action runs only once, on the down press.
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						enterKeyDo();
					}
					return true;
				}
				return false;
			}
		});
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a done action without a key event is handled here, leaving real key presses
				// to the key listener above.
				if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {
					enterKeyDo();
					return true;
				}
				return false;
			}
		});
		addView(etInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public EditText getEtInput() {
		return etInput;
	}

	/** Called on Enter; the input is in getEtInput(). */
	public abstract void enterKeyDo();
}
