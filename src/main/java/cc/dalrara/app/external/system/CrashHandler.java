/*
 * Process-wide uncaught exception handler kept as a singleton. init installs it and remembers the
 * handler that was there before. Each uncaught exception is logged with its stack trace and then
 * passed on to that earlier handler.
 */
package cc.dalrara.app.external.system;

import android.content.Context;
import android.util.Log;

import cc.dalrara.app.external.utils.MyLogger;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private MyLogger log = MyLogger.getLogger("CrashHandler");

	// 注册为默认的异常处理
	public void init() {
		// The identity check stops a second init from saving this handler as its own predecessor,
		// which would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		log.e("Uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
