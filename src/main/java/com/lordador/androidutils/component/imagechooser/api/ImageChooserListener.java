/*
 * Callback that receives either one chosen image or a reason for failure.
 */
package com.lordador.androidutils.component.imagechooser.api;

public interface ImageChooserListener {
	public void onImageChosen(final ChosenImage image);
	public void onError(final String reason);

}
