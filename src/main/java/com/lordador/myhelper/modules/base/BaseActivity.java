package com.lordador.myhelper.modules.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lordador.androidutils.component.imagechooser.api.ChooserType;
import com.lordador.androidutils.component.imagechooser.api.ChosenImage;
import com.lordador.androidutils.component.imagechooser.api.ImageChooserListener;
import com.lordador.androidutils.component.imagechooser.api.ImageChooserManager;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.global.SharedApplication;
import com.lordador.myhelper.utils.L;

/**
 * The app's screens with an action bar: the database, and pictures taken with the camera or
 * chosen from the gallery, which reach onImageChosen.
 */
public class BaseActivity extends SherlockFragmentActivity implements ImageChooserListener,
		View.OnClickListener {

	/** The folder under external storage that chosen pictures are copied into. */
	private static final String PICTURE_FOLDER = "MyHelper";

	protected ActionBar actionBar;
	private DatabaseHelper databaseHelper;
	private ImageChooserManager imageChooserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
	}

	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	public void takePicture() {
		startChooser(ChooserType.REQUEST_CAPTURE_PICTURE);
	}

	public void chooseImage() {
		startChooser(ChooserType.REQUEST_PICK_PICTURE);
	}

	private void startChooser(int type) {
		imageChooserManager = new ImageChooserManager(this, type, PICTURE_FOLDER, true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.choose();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && imageChooserManager != null
				&& (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
			imageChooserManager.submit(requestCode, data);
		}
	}

	@Override
	public void onImageChosen(ChosenImage image) {
	}

	@Override
	public void onError(String reason) {
		L.toastShort(reason);
	}

	@Override
	public void onClick(View v) {
	}
}
