/*
 * Builds fixed folders under one app directory on external storage. PicPath ends with a separator
 * so file names can be appended directly; DownloadPath does not.
 */
package cc.dalrara.app.appsys;

import android.os.Environment;

import java.io.File;

public class Constants {

	private static final String RootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "dalrara";
	// 更新包下载目录
	public static final String DownloadPath = RootPath + File.separator + "download";
	// 图片缓存目录
	public static final String PicPath = RootPath + File.separator + "pic" + File.separator;
}
