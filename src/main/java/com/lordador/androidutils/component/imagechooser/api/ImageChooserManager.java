package com.lordador.androidutils.component.imagechooser.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.lordador.androidutils.component.imagechooser.api.config.Config;
import com.lordador.androidutils.component.imagechooser.threads.ImageProcessorListener;
import com.lordador.androidutils.component.imagechooser.threads.ImageProcessorThread;

import java.io.File;

/**
 * Picks an image from the gallery (REQUEST_PICK_PICTURE) or takes one with the camera
 * (REQUEST_CAPTURE_PICTURE), keeps it in a folder under external storage with its thumbnails,
 * and reports a ChosenImage (or an error) to the listener on the main thread.
 * <p>
 * Use: choose() from the activity, then submit(requestCode, data) from its onActivityResult
 * when the result is RESULT_OK. A shared-in image goes through processImageUri.
 */
public class ImageChooserManager implements ImageProcessorListener {

	private static final String TAG = "ImageChooserManager";

	private final Activity activity;
	private final int type;
	private final File folder;
	private final boolean shouldCreateThumbnails;
	/**
	 * Every result and error reaches the listener through this main-looper handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ImageChooserListener listener;
	private String capturePath;
	/** A result (ChosenImage) or error (String) that came before any listener was set. */
	private Object pending;

	public ImageChooserManager(Activity activity, int type, String folderName,
			boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		this.folder = new File(Environment.getExternalStorageDirectory(), folderName);
		this.shouldCreateThumbnails = shouldCreateThumbnails;
	}

	/**
	 * A result held from before any listener was set is delivered to it at once.
	 */
	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
		if (listener != null && pending != null) {
			Object result = pending;
			// Cleared before delivery, so a held result is handed over only once.
			pending = null;
			deliver(result);
		}
	}

	/**
	 * Starts the picker or the camera for the request code given at construction. Returns the
	 * file the camera will write (null for the picker, or when it could not start, in which
	 * case the listener got onError).
	 */
	public String choose() {
		try {
			if (type == ChooserType.REQUEST_PICK_PICTURE) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				activity.startActivityForResult(intent, type);
				return null;
			} else if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
				// The folder must exist before the camera is told to write into it.
				if (!folder.isDirectory() && !folder.mkdirs()) {
					onError("cannot create folder " + folder);
					return null;
				}
				File file = new File(folder, "CAM_" + System.currentTimeMillis() + ".jpg");
				// Remembered so that submit can find the file the camera wrote.
				capturePath = file.getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(intent, type);
				return capturePath;
			} else {
				onError("unknown chooser type " + type);
			}
		} catch (ActivityNotFoundException e) {
			onError("no app to handle the request");
		} catch (RuntimeException e) {
			onError(e.toString());
		}
		return null;
	}

	/** Takes onActivityResult's data for this manager's request code (others are ignored). */
	public void submit(int requestCode, Intent data) {
		// The request code equals the chooser type given at construction.
		if (requestCode != type) {
			return;
		}
		if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			// A length above 0 shows the camera really wrote the file, since a missing file reads
			// as 0. Otherwise the returned data URI is tried.
			if (capturePath != null && new File(capturePath).length() > 0) {
				processImageUri(capturePath);
			} else if (data != null && data.getDataString() != null) {
				processImageUri(data.getDataString());
			} else {
				onError("the camera returned no picture");
			}
		} else if (data != null && data.getDataString() != null) {
			processImageUri(data.getDataString());
		} else {
			onError("no picture chosen");
		}
	}

	/** Processes a content:// or file:// URI or a plain path on a background thread. */
	public void processImageUri(String uri) {
		if (Config.DEBUG) {
			Log.d(TAG, "processImageUri " + uri);
		}
		ImageProcessorThread thread = new ImageProcessorThread(uri, folder,
				shouldCreateThumbnails, activity.getContentResolver());
		thread.setListener(this);
		thread.start();
	}

	@Override
	public void onProcessedImage(final ChosenImage image) {
		post(image);
	}

	@Override
	public void onError(final String reason) {
		post(reason);
	}

	/**
	 * Posted even from the main thread, so the listener is always called later, never inside the
	 * current call.
	 */
	private void post(final Object result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is checked when the runnable runs, not when it is posted. Only the
				// latest result waiting for a listener is kept.
				if (listener == null) {
					pending = result;
				} else {
					deliver(result);
				}
			}
		});
	}

	/**
	 * A result is either a ChosenImage or an error String.
	 */
	private void deliver(Object result) {
		if (result instanceof ChosenImage) {
			listener.onImageChosen((ChosenImage) result);
		} else {
			listener.onError((String) result);
		}
	}
}
