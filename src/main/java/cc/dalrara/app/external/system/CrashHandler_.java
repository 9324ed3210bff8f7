/*
 * Keeps one process-wide CrashHandler bound to the application context and creates it on the first
 * getInstance_ call. The context passed on later calls is ignored. The view-change notifier is
 * cleared while the instance is built and is restored afterwards.
 */
package cc.dalrara.app.external.system;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CrashHandler_
    extends CrashHandler
{

    private Context context_;
    private static CrashHandler_ instance_;

    private CrashHandler_(Context context) {
        context_ = context;
    }

    public static CrashHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CrashHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
    }

}
