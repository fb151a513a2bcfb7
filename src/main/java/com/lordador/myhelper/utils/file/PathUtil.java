package com.lordador.myhelper.utils.file;

import android.os.Environment;

import java.io.File;

/**
 * The app's data folder on external storage, and the voice folder inside it.
 */
public class PathUtil {

	public static String getDataPath() {
		return makeDir(new File(Environment.getExternalStorageDirectory(), "MyHelper"));
	}

	public static String getVoicePath() {
		// Calling this also creates the data folder, through getDataPath.
		return makeDir(new File(getDataPath(), "voice"));
	}

	private static String makeDir(File dir) {
		if (!dir.exists()) {
			// The result of mkdirs is not checked, so the path comes back even when the folder
			// could not be made.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
