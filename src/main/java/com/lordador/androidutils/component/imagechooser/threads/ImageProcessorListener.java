/*
 * Callback for image processing that receives either the processed image or a reason for failure.
 */
package com.lordador.androidutils.component.imagechooser.threads;

import com.lordador.androidutils.component.imagechooser.api.ChosenImage;

public interface ImageProcessorListener {
	void onProcessedImage(ChosenImage image);
	void onError(String reason);
}
