package com.lordador.androidutils.component.imagechooser.threads;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lordador.androidutils.component.imagechooser.api.ChosenImage;
import com.lordador.myhelper.utils.StrUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Copies an image (content:// or file:// URI, or a plain path) into the folder, unless it is
 * already there, and writes its thumbnails next to it: for name.jpg, name_thumb.jpg (at most
 * THUMB_SIZE px a side) and name_thumb_small.jpg (at most THUMB_SMALL_SIZE px). The listener
 * is called on this thread.
 */
public class ImageProcessorThread extends Thread {

	/**
	 * Longest side in px of the larger and of the smaller thumbnail.
	 */
	public static final int THUMB_SIZE = 480;
	public static final int THUMB_SMALL_SIZE = 160;

	private final String source;
	private final File folder;
	private final boolean shouldCreateThumbnails;
	private final ContentResolver resolver;
	private ImageProcessorListener listener;

	public ImageProcessorThread(String source, File folder, boolean shouldCreateThumbnails,
			ContentResolver resolver) {
		this.source = source;
		this.folder = folder;
		this.shouldCreateThumbnails = shouldCreateThumbnails;
		this.resolver = resolver;
	}

	public void setListener(ImageProcessorListener listener) {
		this.listener = listener;
	}

	/** The small thumbnail's path of an original: name_thumb_small.ext. */
	public static String smallThumbnailPath(String original) {
		String thumb = StrUtil.replaceMiniPicturePath(original);
		int dot = thumb.lastIndexOf('.');
		int slash = thumb.lastIndexOf('/');
		// The dot counts only when it lies after the last slash, in the file name; otherwise
		// "_small" is appended to the end.
		return dot > slash ? thumb.substring(0, dot) + "_small" + thumb.substring(dot)
				: thumb + "_small";
	}

	@Override
	public void run() {
		try {
			ChosenImage image = process();
			listener.onProcessedImage(image);
		} catch (Exception e) {
			// Any exception, including the IOExceptions raised in process, becomes one onError
			// call with its message, or the exception's toString when it has no message.
			listener.onError(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	private ChosenImage process() throws IOException {
		if (StrUtil.isEmptyOrNull(source)) {
			throw new IOException("no image");
		}
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create folder " + folder);
		}
		File original;
		// Content streams are always saved with .jpg, as no file name is read from them.
		if (source.startsWith("content://")) {
			InputStream in = resolver.openInputStream(Uri.parse(source));
			if (in == null) {
				throw new IOException("cannot open " + source);
			}
			original = newFile(".jpg");
			copy(in, original);
		} else {
			String path = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
			File file = new File(path);
			if (!file.isFile()) {
				throw new IOException("no such file " + path);
			}
			// A file already inside the folder is used in place and not copied again; comparing
			// canonical paths lets other spellings of the same directory match.
			if (folder.getCanonicalPath().equals(file.getParentFile().getCanonicalPath())) {
				original = file;
			} else {
				original = newFile(extensionOf(file.getName()));
				copy(new FileInputStream(file), original);
			}
		}

		ChosenImage image = new ChosenImage();
		String originalPath = original.getAbsolutePath();
		image.setFilePathOriginal(originalPath);
		if (shouldCreateThumbnails) {
			String thumb = StrUtil.replaceMiniPicturePath(originalPath);
			String small = smallThumbnailPath(originalPath);
			writeThumbnail(originalPath, thumb, THUMB_SIZE);
			writeThumbnail(originalPath, small, THUMB_SMALL_SIZE);
			image.setFileThumbnail(thumb);
			image.setFileThumbnailSmall(small);
		} else {
			image.setFileThumbnail(originalPath);
			image.setFileThumbnailSmall(originalPath);
		}
		return image;
	}

	private static String extensionOf(String name) {
		int dot = name.lastIndexOf('.');
		// A name with no dot, or whose only dot is its first character, falls back to .jpg;
		// "Photo.PNG" gives ".png".
		return dot > 0 ? name.substring(dot).toLowerCase(Locale.US) : ".jpg";
	}

	private File newFile(String ext) {
		long now = System.currentTimeMillis();
		File file = new File(folder, "IMG_" + now + ext);
		// Names that already exist get a counter: IMG_<time>.jpg, then IMG_<time>_1.jpg,
		// IMG_<time>_2.jpg and so on.
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, "IMG_" + now + "_" + i + ext);
		}
		return file;
	}

	private static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed here, the passed-in input included, even when the copy
			// fails.
			in.close();
			out.close();
		}
	}

	private static Bitmap decode(String path, BitmapFactory.Options opts) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** Scales the image down (never up) to at most maxSize px a side and writes it as JPEG. */
	private static void writeThumbnail(String original, String to, int maxSize)
			throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size; no pixels are loaded.
		opts.inJustDecodeBounds = true;
		decode(original, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("not an image: " + original);
		}
		int sample = 1;
		// Doubles the sample while the longest side divided by the next sample would still reach
		// maxSize: a 4000 px side at maxSize 480 stops at 8, decoding about 500 px.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = decode(original, opts);
		if (bitmap == null) {
			throw new IOException("not an image: " + original);
		}
		// The sampled bitmap is then scaled to fit exactly: 500 x 375 at maxSize 480 gives scale
		// 0.96 and 480 x 360; an image already within maxSize keeps scale 1 and is written as
		// decoded.
		float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = bitmap;
		if (scale < 1f) {
			scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		OutputStream out = new FileOutputStream(to);
		try {
			scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} finally {
			out.close();
		}
		// The scaled copy exists only when scaling happened, so it is recycled apart from the
		// decoded bitmap.
		if (scaled != bitmap) {
			scaled.recycle();
		}
		bitmap.recycle();
	}
}
