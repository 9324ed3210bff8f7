/*
 * Application subclass that, at process start, keeps the application context in a static field and
 * installs the crash handler singleton.
 */
package cc.dalrara.app.appsys;

import android.app.Application;
import android.content.Context;

import cc.dalrara.app.external.system.CrashHandler_;

public class AppContext extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		CrashHandler_.getInstance_(this).init();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return context;
	}
}
