package com.lordador.myhelper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.global.SharedApplication;

/**
 * The app keeps one DatabaseHelper for its whole life (OpenHelperManager's static one); each test
 * gets a new application, so it must get a new helper on that application's database too.
 */
public class TestDatabase {

	/** Drops the helper of an earlier test and returns the one the app now uses. */
	public static DatabaseHelper fresh() {
		// Without this, getHelper would give back the helper bound to the earlier test's
		// application.
		OpenHelperManager.setHelper(null);
		// Needs the current application, so call it inside a test, not from a static initializer.
		return OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
	}
}
