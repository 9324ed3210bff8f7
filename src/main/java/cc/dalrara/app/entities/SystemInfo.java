package cc.dalrara.app.entities;

import android.content.Context;
import android.content.pm.PackageManager;

import cc.dalrara.app.external.utils.MyUtils;

public class SystemInfo {
	public String VersionName;
	public int VersionNum;

	public SystemInfo(Context context) {
		VersionNum = MyUtils.getVersionNum(context);
		try {
			VersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			VersionName = "";
		}
	}
}
