/*
 * Extends AlipayHelper so that execute runs on BackgroundExecutor and callback is posted to the UI
 * thread, with zero delay for both. The payment call therefore runs off the main thread, and the
 * caller's callback runs on it. getInstance_ returns a new instance on each call.
 */
package cc.dalrara.app.utils;

import android.content.Context;

import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class AlipayHelper_
    extends AlipayHelper
{

    private Context context_;

    private AlipayHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static AlipayHelper_ getInstance_(Context context) {
        return new AlipayHelper_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    protected void callback(final Map<String, String> result) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlipayHelper_.super.callback(result);
            }

        }
        , 0L);
    }

    protected void execute(final String info) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    AlipayHelper_.super.execute(info);
                } catch (Throwable e) {
                    // Any throwable from the payment call is passed to the default uncaught
                    // exception handler rather than dropped on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    private void init_() {
    }

}
