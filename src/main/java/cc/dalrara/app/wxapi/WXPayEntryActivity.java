/*
 * Relay screen for WeChat payment results. It hands its launching intent to the shared API object
 * for dispatch to onResp, then finishes at once. A payment response becomes an Event_WechatPay
 * EventArgs whose payload is true only when the error code is zero.
 */
package cc.dalrara.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cc.dalrara.app.event.EventArgs;
import cc.dalrara.app.weixin.Constants_wx;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

// 微信支付的回调界面
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If wx_api was never set, the intent is dropped and nothing is posted.
		if (Constants_wx.wx_api != null) {
			Constants_wx.wx_api.handleIntent(getIntent(), this);
		}
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof PayResp) {
			EventArgs args = new EventArgs();
			args.setEventType(EventArgs.EventType.Event_WechatPay);
			args.setObject(resp.errCode == 0);
			EventBus.getDefault().post(args);
		}
	}
}
