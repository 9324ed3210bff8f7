/*
 * Extends WeChatHelper and only stores a Context. init_ is empty, so construction and rebind just
 * set context_, and getInstance_ returns a new object each time.
 */
package cc.dalrara.app.utils;

import android.content.Context;

public final class WeChatHelper_
    extends WeChatHelper
{

    private Context context_;

    private WeChatHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static WeChatHelper_ getInstance_(Context context) {
        return new WeChatHelper_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
