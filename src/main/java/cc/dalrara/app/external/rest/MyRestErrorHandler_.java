/*
 * Subclass that supplies the context field of MyRestErrorHandler and moves showError onto the UI
 * thread. Each getInstance_ call builds a new instance, and rebind swaps the context on an
 * existing one.
 */
package cc.dalrara.app.external.rest;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class MyRestErrorHandler_
    extends MyRestErrorHandler
{

    private Context context_;

    private MyRestErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static MyRestErrorHandler_ getInstance_(Context context) {
        return new MyRestErrorHandler_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    void showError(final String msg) {
        // Posts the parent's showError to the main thread with no delay, so it runs there even
        // when the REST call failed on a worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MyRestErrorHandler_.super.showError(msg);
            }

        }
        , 0L);
    }

}
