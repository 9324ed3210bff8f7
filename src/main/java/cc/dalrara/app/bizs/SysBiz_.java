/*
 * Subclass that supplies SysBiz's context and error handler. Each getInstance_ call builds a new
 * instance, and rebind swaps the context and replaces the handler by running the same wiring
 * again.
 */
package cc.dalrara.app.bizs;

import android.content.Context;

import cc.dalrara.app.external.rest.MyRestErrorHandler_;

public final class SysBiz_
    extends SysBiz
{

    private Context context_;

    private SysBiz_(Context context) {
        context_ = context;
        init_();
    }

    public static SysBiz_ getInstance_(Context context) {
        return new SysBiz_(context);
    }

    private void init_() {
        mErrorHandler = MyRestErrorHandler_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
