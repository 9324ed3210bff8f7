/*
 * Keeps one NavHelper_ in a static field and creates it on the first request using the application
 * context. Creation wires in new AlipayHelper_ and WeChatHelper_ instances.
 */
package cc.dalrara.app.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavHelper_
    extends NavHelper
{

    private Context context_;
    private static NavHelper_ instance_;

    private NavHelper_(Context context) {
        context_ = context;
    }

    public static NavHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set to null while the singleton is built and
            // then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NavHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mAlipayHelper = AlipayHelper_.getInstance_(context_);
        mWechatHelper = WeChatHelper_.getInstance_(context_);
    }

}
