/*
 * Lets the user store a picture's file path with a description as a PictureData row. The path
 * reaches tvPath either from an image shared by another app (ACTION_SEND) in initOtherAppDatas or
 * from the onImageChosen callback. savePicture then reads tvPath and etDescribe, writes the row
 * and resets the form. Saving runs from the add button, the save menu item and the back key, and
 * the last two also finish the screen with RESULT_OK.
 */
package com.lordador.myhelper.modules.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;
import com.lordador.androidutils.component.custombutton.CustomButton;
import com.lordador.androidutils.component.imagechooser.api.ChooserType;
import com.lordador.androidutils.component.imagechooser.api.ChosenImage;
import com.lordador.androidutils.component.imagechooser.api.ImageChooserListener;
import com.lordador.androidutils.component.imagechooser.api.ImageChooserManager;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.PictureData;
import com.lordador.myhelper.modules.base.BaseActivity;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;

import java.io.File;
import java.io.InputStream;

public class PictureAddActivity extends BaseActivity {

	private EditText etDescribe;
	private TextView tvPath;
	private ImageView ivTakePhoto;
	private CustomButton cbChoose, cbAdd;
	private RuntimeExceptionDao<PictureData, Integer> dao;
	private ImageChooserManager imageChooserManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_picture_add);

		dao = getHelper().getPictureDataDao();

		ivTakePhoto = (ImageView) findViewById(R.id.ivTakePhoto);
		ivTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		cbChoose = (CustomButton) findViewById(R.id.cbChoose);
		cbChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseImage();
			}
		});

		cbAdd = (CustomButton) findViewById(R.id.cbAdd);
		cbAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePicture();
			}
		});

		tvPath = (TextView) findViewById(R.id.tvPath);
		etDescribe = (EditText) findViewById(R.id.etDescribe);

		initOtherAppDatas();
	}

	/**
	 * Decodes the whole stream into a bitmap; BitmapFactory returns null when the data is not a
	 * decodable image.
	 */
	public Bitmap InputStream2Bitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * @des 初始化外部类 来源于其他APP的信息
	 */
	private void initOtherAppDatas() {

		Intent intent = getIntent();
		// Runs only when the screen was started as a share target with ACTION_SEND; a normal
		// launch leaves the form empty and keeps the default title.
		if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
			Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri != null) {
				// The chooser processes the shared URI, and its callback puts the resulting
				// original file path into tvPath, which savePicture later stores; errors only show
				// a toast.
				imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, "MyHelper", true);
				imageChooserManager.processImageUri(imageUri.toString());
				imageChooserManager.setImageChooserListener(new ImageChooserListener() {
					@Override
					public void onImageChosen(final ChosenImage image) {
						tvPath.setText(image.getFilePathOriginal());
					}

					@Override
					public void onError(final String s) {
						L.toastShort("图片保存失败~ " + s);
					}
				});

				// The preview uses the shared URI directly, so it appears before the chooser
				// reports any path.
				ivTakePhoto.setImageURI(imageUri);
			}

			actionBar.setTitle("图片分享");
		}
	}

	/**
	 * Saves first, then reports RESULT_OK and finishes even when nothing was stored because the
	 * path was empty.
	 */
	private void backDo() {
		savePicture();

		Intent back_intent = new Intent();
		setResult(RESULT_OK, back_intent);
		finish();
	}

	private void savePicture() {
		String describe = etDescribe.getText().toString().trim();
		String path = tvPath.getText().toString().trim();

		if (dao == null) {
			dao = getHelper().getPictureDataDao();
		}

		// A row is written only when a path is present; the description may be empty.
		if (StrUtil.notEmptyOrNull(path)) {
			PictureData data = new PictureData(path, describe);
			if (data != null) {
				dao.create(data);
			}
		}

		// The form is cleared whether or not a row was created, so pressing add twice stores the
		// picture only once.
		etDescribe.setText("");
		tvPath.setText("");
		ivTakePhoto.setImageResource(R.drawable.selector_image_add);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("save");
		item.setIcon(R.drawable.save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getTitle().equals("save")) {
			backDo();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// super.onKeyDown is never called, so back closes the screen only through the finish in
		// backDo, and other keys get no default handling here.
		case KeyEvent.KEYCODE_BACK:
			backDo();
			break;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// The update is posted to the UI thread because views may only be changed there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {
					if (StrUtil.notEmptyOrNull(image.getFilePathOriginal())) {
						tvPath.setVisibility(View.VISIBLE);
						tvPath.setText(image.getFilePathOriginal());
					} else {
						// With no original path the view is hidden but its text is left unchanged,
						// so a later save stores whatever path tvPath already held.
						tvPath.setVisibility(View.GONE);
					}
					// The thumbnail's file path becomes a Uri with no scheme, which setImageURI
					// loads as a plain file path.
					ivTakePhoto.setImageURI(Uri.parse(new File(image.getFileThumbnail()).toString()));
				}
			}
		});
	}
}
