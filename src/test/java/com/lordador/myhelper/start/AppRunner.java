package com.lordador.myhelper.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordador.myhelper.modules.other.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the `start` script (left out of the normal test run): starts the app from
 * the launcher, follows each activity it starts to the one left showing, prints that screen's
 * title and texts, and draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	private static final int WIDTH = 720;
	private static final int HEIGHT = 1280;

	@Test
	public void run() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// Follows at most 10 hops, so activities that keep starting each other cannot loop
		// forever.
		for (int i = 0; i < 10; i++) {
			settle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Stops when nothing was started, or when an intent names no component and so cannot
			// be built here.
			if (next == null || next.getComponent() == null) {
				break;
			}
			System.out.println("started " + next.getComponent().getShortClassName());
			// asSubclass throws if the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
		}
		settle();
		View root = activity.getWindow().getDecorView();
		layOut(root);
		System.out.println("screen: " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
		printTexts(root);
		// FileOutputStream throws if the target directory does not exist.
		draw(root, new File("target", "start.png"));
	}

	/** Lets background work (the weather request, database tasks) finish and post its results. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Ten rounds of 200 ms give background threads about 2 s of real time.
			Thread.sleep(200);
		}
		// A last idle delivers what was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the texts that show on the screen (not those of pages beside it). */
	private void printTexts(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Skips hidden views and views lying wholly left or right of the screen, such as the pages
		// beside the one shown; vertical position is not checked.
		if (view.getVisibility() != View.VISIBLE || at[0] >= WIDTH || at[0] + view.getWidth() <= 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private void layOut(View root) {
		// Exactly 720 × 1280, the size of the bitmap drawn below.
		root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, WIDTH, HEIGHT);
	}

	private void draw(View root, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White first, so areas the views leave transparent come out white in the PNG.
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen drawn into " + png.getPath());
	}
}
