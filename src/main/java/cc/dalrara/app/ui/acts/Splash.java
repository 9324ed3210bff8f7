/*
 * Launch screen that immediately opens the web page screen on the home URL from resources and then
 * finishes, so it does not stay on the back stack.
 */
package cc.dalrara.app.ui.acts;

import android.app.Activity;
import android.os.Bundle;

import cc.dalrara.app.R;

public class Splash extends Activity {

	// 推送进入时为false, 打开tiaozhuan_wy
	public static boolean webDestroy = true;
	public static String tiaozhuan_wy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView_.intent(this).url(getString(R.string.home_url)).start();
		finish();
	}
}
