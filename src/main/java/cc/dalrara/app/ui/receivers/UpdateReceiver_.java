/*
 * Handles the download-complete broadcast that UpdateService sends. After the parent's onReceive,
 * an Intent with action ACTIONS_INSTALL has its File extra, the path of the downloaded file,
 * passed to install. A missing extras Bundle is replaced by an empty one, so install then receives
 * null.
 */
package cc.dalrara.app.ui.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class UpdateReceiver_
    extends UpdateReceiver
{

    public final static String ACTIONS_INSTALL = "cc.dalrara.app.downloadcomplete";
    public final static String FILE_EXTRA = "File";

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (ACTIONS_INSTALL .equals(action)) {
            Bundle extras_ = ((intent.getExtras() == null)?new Bundle(): intent.getExtras());
            install(extras_.getString(FILE_EXTRA), context);
            return ;
        }
    }

    private void init_(Context context) {
    }

}
