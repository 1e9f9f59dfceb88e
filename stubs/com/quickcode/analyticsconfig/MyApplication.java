// Stand-in for the analytics library's Application: the app names it in its manifest and calls
// getInstance().trackEvent(...) in every onCreate. It sends nothing; each event is only logged.
package com.quickcode.analyticsconfig;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {
	private static MyApplication instance;

	public static synchronized MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void trackEvent(String category, String action, String label) {
		Log.i("Analytics", category + " | " + action + " | " + label);
	}
}
