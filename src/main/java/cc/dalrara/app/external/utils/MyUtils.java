/*
 * Static helpers over a context: preference lookup, network state, package version, screen
 * metrics, runtime permissions, a package presence check and Wi-Fi MAC lookup. Most return their
 * answer directly. getMacAddress instead posts an Event_MacAddress EventArgs on the default
 * EventBus, so a caller only sees the address if it is registered for EventArgs.
 */
package cc.dalrara.app.external.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cc.dalrara.app.event.EventArgs;

import de.greenrobot.event.EventBus;

public class MyUtils {

	// 读取保存在偏好设置中的值
	public static String getPara(String key, Context context) {
		// Returns null when the key has never been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the absence of an active network both count as
		// offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getVersionNum(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Zero means the version could not be read.
			return 0;
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static boolean checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Context context, String permission, int requestCode) {
		// A non-activity context is ignored, so no dialog appears and no result callback arrives.
		if (context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
		}
	}

	// 是否安装了微信
	public static boolean isInstalledWX(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 读取Wi-Fi的MAC地址, 通过事件返回
	public static void getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		EventArgs args = new EventArgs();
		args.setEventType(EventArgs.EventType.Event_MacAddress);
		args.setObject(wifi.getConnectionInfo().getMacAddress());
		EventBus.getDefault().post(args);
	}

	public static String getFileName(String url) {
		// Takes the text after the last slash, for example a/b/app.apk gives app.apk. With no
		// slash, lastIndexOf gives -1 and the whole url is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
