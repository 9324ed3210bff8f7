/*
 * Activity base that stores itself and the default EventBus when created, and offers toast
 * helpers. Subclasses hook in through registerEvent and unRegisterEvent, which run from onCreate
 * and onDestroy.
 */
package cc.dalrara.app.external.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

public class BaseActivity extends Activity {

	protected BaseActivity baseActivity;
	protected EventBus eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity = this;
		eventBus = EventBus.getDefault();
		// eventBus is assigned before this call, so an overriding subclass can register with it
		// here.
		registerEvent();
	}

	@Override
	protected void onDestroy() {
		unRegisterEvent();
		super.onDestroy();
	}

	// 子类在此注册事件
	protected void registerEvent() {
	}

	protected void unRegisterEvent() {
	}

	public void showToastShort(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
