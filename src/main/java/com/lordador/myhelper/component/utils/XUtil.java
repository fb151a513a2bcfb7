/*
 * Static helpers for the note and reminder screens: broadcasts that reset reminders or add desktop
 * shortcuts, a file delete and a viewer intent, down-sampled bitmap decoding, picture-grid sizing
 * from a count, and abstract dialog fragments whose subclasses receive the OK or cancel choice.
 * The grid helpers all go through gvNumColumns, so width and height agree for a given count. The
 * dialog fragments keep their arguments in fields set by the constructor and build the dialog in
 * onCreateDialog.
 */
package com.lordador.myhelper.component.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.note.NoteAddActivity;
import com.lordador.myhelper.modules.remind.service.RemindInitReceiver;
import com.lordador.myhelper.utils.DeviceUtil;

import java.io.File;
import java.util.Calendar;

public class XUtil {

	/** Has the reminder alarms set again. */
	public static void callRemindService(Context ctx) {
		// The intent is explicit, so only RemindInitReceiver receives this broadcast.
		ctx.sendBroadcast(new Intent(ctx, RemindInitReceiver.class));
	}

	/** Puts a launcher shortcut on the desktop that opens the note. */
	public static void sendToDesktop(Activity ctx, int noteId, String content) {
		Intent open = new Intent(ctx, NoteAddActivity.class);
		open.setAction(Intent.ACTION_VIEW);
		open.putExtra(Intent.EXTRA_UID, noteId);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, content);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(ctx, R.drawable.icon_n));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		// Asks the launcher not to create a second shortcut for this intent.
		shortcut.putExtra("duplicate", false);
		ctx.sendBroadcast(shortcut);
	}

	public static void delFile(String path) {
		if (path != null) {
			// A null path does nothing. File.delete returns false rather than throwing for a
			// missing file, and that result is dropped.
			new File(path).delete();
		}
	}

	/** An intent that opens the text file in a viewer. */
	public static Intent getTextFileIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
		return intent;
	}

	/** The picture scaled down by a power of two to about w x h; null when it can't be read. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the dimensions, since inJustDecodeBounds allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved picture still covers w and h on both sides. For
		// 4000x3000 with a target of 1000x700, sample 2 gives 2000x1500 and 4 gives 1000x750,
		// while 8 would give 500 wide, so it stops at 4.
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Columns of a picture grid: one picture alone, two or four in pairs, otherwise three. */
	public static int gvNumColumns(int count) {
		if (count <= 1) {
			return 1;
		}
		// For example, 3 pictures give 3 columns, 5 give 3 columns in two rows, and 0 gives 1
		// column.
		return (count == 2 || count == 4) ? 2 : 3;
	}

	/** Width of the grid: a cell is the screen width over div. */
	public static int gvWidth(int count, float div) {
		// Multiplies before truncating. For example, device width 1080, div 4 and count 2 give 2 *
		// 270 = 540.
		return (int) (gvNumColumns(count) * (DeviceUtil.getDeviceWidth() / div));
	}

	public static int gvHeight(int count, float div) {
		int columns = gvNumColumns(count);
		// Rounds the rows up, so 5 pictures in 3 columns take 2 rows and 0 pictures take 0. Cells
		// are square, as tall as gvWidth's cells are wide.
		int rows = (count + columns - 1) / columns;
		return (int) (rows * (DeviceUtil.getDeviceWidth() / div));
	}

	/** A question with OK and cancel. */
	public static abstract class TwoAlertDialogFragment extends DialogFragment {
		private int iconRes;
		private String title;
		private String message;

		/**
		 * An icon of 0 means no icon. Neither constructor sets both a title and a message.
		 */
		public TwoAlertDialogFragment(int iconRes, String title) {
			this.iconRes = iconRes;
			this.title = title;
		}

		public TwoAlertDialogFragment(String message) {
			this.message = message;
		}

		public abstract void doPositiveClick();

		public abstract void doNegativeClick();

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			if (iconRes != 0) {
				builder.setIcon(iconRes);
			}
			if (title != null) {
				builder.setTitle(title);
			}
			if (message != null) {
				builder.setMessage(message);
			}
			// Each button dismisses the dialog once its callback has run.
			return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					doPositiveClick();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					doNegativeClick();
				}
			}).create();
		}
	}

	/** An input field with OK and cancel; initialText is what the field starts with. */
	public static abstract class TwoEtAlertDialogFragment extends DialogFragment {
		private String title;
		private String initialText;

		public TwoEtAlertDialogFragment(String title, String initialText) {
			this.title = title;
			this.initialText = initialText;
		}

		public abstract void doPositiveClick(String content);

		public abstract void doNegativeClick();

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final EditText et = new EditText(getActivity());
			if (initialText != null) {
				et.setText(initialText);
				// Puts the cursor at the end of the prefilled text.
				et.setSelection(initialText.length());
			}
			return new AlertDialog.Builder(getActivity()).setTitle(title).setView(et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doPositiveClick(et.getText().toString());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doNegativeClick();
						}
					}).create();
		}
	}

	/** An empty input field with OK and cancel. */
	public static abstract class TwoEtAddAlertDialogFragment extends TwoEtAlertDialogFragment {
		public TwoEtAddAlertDialogFragment(String title) {
			super(title, null);
		}
	}

	/** A year and a month (0-based, as Calendar counts) with OK and cancel. */
	public static abstract class TwoDateChooseAlertDialogFragment extends DialogFragment {
		private String title;

		public TwoDateChooseAlertDialogFragment(String title) {
			this.title = title;
		}

		public abstract void doPositiveClick(int year, int month);

		public abstract void doNegativeClick();

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar now = Calendar.getInstance();
			LinearLayout layout = new LinearLayout(getActivity());
			final NumberPicker year = new NumberPicker(getActivity());
			// The year is limited to 1970 through 2100, and both pickers start at the current year
			// and month.
			year.setMinValue(1970);
			year.setMaxValue(2100);
			year.setValue(now.get(Calendar.YEAR));
			final NumberPicker month = new NumberPicker(getActivity());
			month.setMinValue(1);
			month.setMaxValue(12);
			month.setValue(now.get(Calendar.MONTH) + 1);
			layout.addView(year);
			layout.addView(month);
			return new AlertDialog.Builder(getActivity()).setTitle(title).setView(layout)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The picker shows months 1 to 12, and one is subtracted so the
							// callback gets Calendar's 0-based month. For example, picking 3
							// passes 2.
							doPositiveClick(year.getValue(), month.getValue() - 1);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doNegativeClick();
						}
					}).create();
		}
	}
}
