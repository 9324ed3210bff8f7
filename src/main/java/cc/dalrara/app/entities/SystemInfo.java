/*
 * Reads this app's version name and version code from its own package entry when constructed.
 * VersionName starts as an empty string and VersionNum starts at zero.
 */
package cc.dalrara.app.entities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SystemInfo {
	public String VersionName = "";
	public int VersionNum;

	public SystemInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			VersionName = info.versionName;
			VersionNum = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到版本时保持默认值
		}
	}
}
