/*
 * Sends a WeChat pay request built from an order's fields. One IWXAPI is held in a static field,
 * created on the first pay call with that call's context and reused afterwards. registerApp runs
 * on every call, and synchronized serializes the calls on the class.
 */
package cc.dalrara.app.utils;

import android.content.Context;

import cc.dalrara.app.entities.WechatOrder;
import cc.dalrara.app.external.utils.StringUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.androidannotations.annotations.EBean;

@EBean
public class WeChatHelper {

    private static IWXAPI mWXApi;

    public synchronized static void pay(Context context, WechatOrder.Order order) {

        if (mWXApi == null) {

            mWXApi = WXAPIFactory.createWXAPI(context, null);
        }
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = StringUtils.utf8Decode(order.partnerid);
        request.prepayId = StringUtils.utf8Decode(order.prepayid);
        // packageValue is the fixed text Sign=WXPay, while each order field passes through
        // StringUtils.utf8Decode.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = StringUtils.utf8Decode(order.noncestr);
        request.timeStamp = StringUtils.utf8Decode(order.timestamp);
        request.sign = StringUtils.utf8Decode(order.sign);
        mWXApi.sendReq(request);
    }
}
