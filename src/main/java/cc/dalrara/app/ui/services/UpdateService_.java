/*
 * Turns an Intent with action "update" into a call of UpdateService.update with its url extra, and
 * supplies IntentBuilder_ to build that Intent. The notification manager is looked up in onCreate
 * before the parent's setup, so update can post notifications.
 */
package cc.dalrara.app.ui.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UpdateService_
    extends UpdateService
{

    public final static String URL_EXTRA = "url";
    public final static String ACTION_UPDATE = "update";

    public static UpdateService_.IntentBuilder_ intent(Context context) {
        return new UpdateService_.IntentBuilder_(context);
    }

    private void init_() {
        mNotificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        final String action = intent.getAction();
        if (ACTION_UPDATE .equals(action)) {
            Bundle extras_ = intent.getExtras();
            // An update Intent with no extras is dropped without any call; extras lacking url pass
            // null to update.
            if (extras_!= null) {
                super.update(extras_.getString(URL_EXTRA));
                return ;
            }
        }
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<UpdateService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, UpdateService_.class);
        }

        /**
         * Sets both the action and the url extra that onHandleIntent checks; the caller still has
         * to start the service with the built Intent.
         */
        public UpdateService_.IntentBuilder_ update(String url) {
            action(ACTION_UPDATE);
            super.extra(URL_EXTRA, url);
            return this;
        }

    }

}
