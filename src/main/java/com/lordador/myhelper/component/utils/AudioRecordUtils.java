package com.lordador.myhelper.component.utils;

import android.media.MediaRecorder;

import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.file.PathUtil;

import java.io.File;

/**
 * Records the microphone as AMR into the voice folder.
 */
public class AudioRecordUtils {

	/** The loudest amplitude MediaRecorder reports. */
	private static final double MAX_AMPLITUDE = 32767.0;
	/** getAmplitude's scale: 0 (silence) to 12 (loudest). */
	private static final int STEPS = 12;

	private MediaRecorder recorder;

	public void start(String fileName) {
		// A second start while recording is ignored.
		if (recorder != null) {
			return;
		}
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(PathUtil.getVoicePath() + File.separator + fileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			// stop can throw, for example when nothing was recorded, and release still follows.
			recorder.stop();
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
		recorder.release();
		recorder = null;
	}

	/** The loudness since the last call, from 0 to 12; 0 when nothing records. */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		// Example: an amplitude of 16384 gives 16384 * 12 / 32767, about 6.0.
		return recorder.getMaxAmplitude() * STEPS / MAX_AMPLITUDE;
	}
}
