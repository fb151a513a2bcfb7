package com.lordador.myhelper.global;

import android.app.Application;
import android.content.Context;

/**
 * The application object; its context serves the code that has no activity at hand.
 */
public class SharedApplication extends Application {

	private static SharedApplication instance;
	public Context ctx;

	public static SharedApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs.
		instance = this;
		// The application context lives as long as the process, so holding it holds no activity.
		ctx = getApplicationContext();
	}
}
