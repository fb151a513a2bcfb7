/*
 * Callback that receives either one chosen video or a reason for failure.
 */
package com.lordador.androidutils.component.imagechooser.api;

public interface VideoChooserListener {
	public void onVideoChosen(final ChosenVideo video);
	public void onError(final String reason);

}
