/*
 * Keeps the running Application object in a static field that is set in onCreate, so getInstance
 * returns null until the app has started.
 */
package com.alvonor;

import android.app.Application;

public class MotoApplication extends Application {
	public String points;
	private static final String TAG = "MotoApplication";
	private static MotoApplication INSTANCE;

	public static String appPoints;

	@Override
	public void onCreate() {
		MotoApplication.INSTANCE = this;
		super.onCreate();
		
	}

	public static MotoApplication getInstance() {
		return INSTANCE;
	}

}
