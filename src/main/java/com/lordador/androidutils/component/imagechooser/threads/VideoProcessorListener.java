/*
 * Callback for video processing that receives either the processed video or a reason for failure.
 */
package com.lordador.androidutils.component.imagechooser.threads;

import com.lordador.androidutils.component.imagechooser.api.ChosenVideo;

public interface VideoProcessorListener {
	void onProcessedVideo(ChosenVideo chosenVideo);
	void onError(String reason);
}
