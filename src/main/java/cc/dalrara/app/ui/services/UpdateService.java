/*
 * Downloads an update file over HTTP on the IntentService worker thread and shows progress in an
 * ongoing notification. update saves the file named by the URL under Constants.DownloadPath and
 * replaces any existing copy. mRun redraws the notification each second from mFileSize and
 * mDownloadSize while the copy loop advances mDownloadSize. On a 200 response it broadcasts the
 * file path to UpdateReceiver_, and in every case its finally block stops mRun and removes the
 * notification.
 */
package cc.dalrara.app.ui.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import cc.dalrara.app.R;
import cc.dalrara.app.appsys.Constants;
import cc.dalrara.app.external.utils.MyUtils;
import cc.dalrara.app.ui.receivers.UpdateReceiver_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.annotations.SystemService;

@EIntentService
public class UpdateService extends IntentService {
    private Notification.Builder mNotificationBuilder;
    /**
     * Content length reported by the server; -1 when unknown, which turns the progress bar
     * indeterminate at 0.
     */
    private int mFileSize;
    private int mDownloadSize;

    @SystemService
    NotificationManager mNotificationManager;

    /**
     * Created along with the service on the main thread, so mRun runs there while update writes
     * mDownloadSize on the worker thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRun = new Runnable() {
        @Override
        public void run() {
            // The percentage uses long arithmetic so large sizes do not overflow int; for example,
            // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
            mNotificationBuilder.setProgress(100, mFileSize > 0 ? (int) (mDownloadSize * 100L / mFileSize) : 0, mFileSize <= 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNotificationManager.notify(0, mNotificationBuilder.build());
            } else {
                mNotificationManager.notify(0, mNotificationBuilder.getNotification());
            }
            // Reposts itself, so the ticker keeps going until removeCallbacks in update's finally
            // block or in onDestroy.
            mHandler.postDelayed(mRun, 1000);
        }
    };

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticker if the service is destroyed while mRun is still queued.
        if (mHandler != null && mRun != null) {
            mHandler.removeCallbacks(mRun);
        }
    }

    /**
     * Left empty; UpdateService_ reads the action and calls update.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @ServiceAction
    void update(String url) {
        File downloadPath = new File(Constants.DownloadPath);
        if (!downloadPath.exists()) {
            downloadPath.mkdirs();
        }
        // Any earlier file of the same name is deleted so the download starts from an empty file.
        File target = new File(Constants.DownloadPath + File.separator + MyUtils.getFileName(url));
        if (target.exists()) {
            target.delete();
        }

        // Kept in a field because mRun rebuilds the notification from it on the main thread.
        mNotificationBuilder = new Notification.Builder(this);
        mNotificationBuilder
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.appName))
                .setContentText(getString(R.string.downloading))
                .setOngoing(true);

        mNotificationBuilder.setProgress(100, 0, false);

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(target);

            URL u_url = new URL(url);
            HttpURLConnection con = (HttpURLConnection) u_url.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(10000);
            con.setConnectTimeout(3000);
            is = con.getInputStream();
            // For error statuses HttpURLConnection's getInputStream throws before this check and
            // the catch absorbs it; any other non-200 code skips the download and the broadcast.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mFileSize = con.getContentLength();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mNotificationManager.notify(0, mNotificationBuilder.build());
                } else {
                    mNotificationManager.notify(0, mNotificationBuilder.getNotification());
                }

                // Starts the once-a-second ticker; its first run is queued at once on the main
                // thread.
                mHandler.post(mRun);
                // Copies in 2 KB chunks until read returns -1 at end of stream.
                byte[] buff = new byte[2048];
                int len = 0;
                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                    mDownloadSize += len;
                }

                Intent intent = new Intent(UpdateReceiver_.ACTIONS_INSTALL);
                // The explicit component makes the broadcast reach UpdateReceiver_ only.
                intent.setComponent(new ComponentName(this, UpdateReceiver_.class));
                intent.putExtra(UpdateReceiver_.FILE_EXTRA, target.getPath());
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so the ongoing notification with id 0 does not
            // outlive the download.
            mHandler.removeCallbacks(mRun);
            mNotificationManager.cancel(0);
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
