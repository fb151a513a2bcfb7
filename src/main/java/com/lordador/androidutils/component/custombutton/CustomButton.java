/*
 * Adds nothing to Button; its two constructors let it be built in code or inflated from a layout
 * XML.
 */
package com.lordador.androidutils.component.custombutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button usable from layouts.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
