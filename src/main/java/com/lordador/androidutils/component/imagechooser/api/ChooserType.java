/*
 * Request codes for picking or capturing pictures and videos, each a distinct value so the four
 * kinds of result can be told apart.
 */
package com.lordador.androidutils.component.imagechooser.api;

public interface ChooserType {
	public static final int REQUEST_PICK_PICTURE = 291;
	public static final int REQUEST_CAPTURE_PICTURE = 294;
	
	public static final int REQUEST_PICK_VIDEO = 295;
	public static final int REQUEST_CAPTURE_VIDEO = 292;
	
	
	
}
