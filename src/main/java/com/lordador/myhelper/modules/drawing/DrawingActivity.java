package com.lordador.myhelper.modules.drawing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.base.BaseHomeActivity;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.file.PathUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draw with a finger. Saving writes the drawing as a PNG into the data folder and returns its
 * path as "drawing_path".
 */
public class DrawingActivity extends BaseHomeActivity {

	private DrawingView drawingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawingView = new DrawingView(this);
		setContentView(drawingView);
		actionBar.setTitle("涂鸦");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "保存").setIcon(R.drawable.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void save() {
		File file = new File(PathUtil.getDataPath(), "drawing_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			drawingView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("drawing_path", file.getAbsolutePath()));
			finish();
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
			L.toastShort("保存失败");
		}
	}

	/** A white sheet that keeps every stroke drawn on it in a bitmap. */
	static class DrawingView extends View {
		private Bitmap bitmap;
		private Canvas canvas;
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		DrawingView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(8);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawBitmap(bitmap, 0, 0, null);
			c.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				canvas.drawPath(path, paint);
				path.reset();
				break;
			}
			invalidate();
			return true;
		}

		Bitmap getBitmap() {
			return bitmap;
		}
	}
}
