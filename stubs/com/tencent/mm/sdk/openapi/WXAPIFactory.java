/* Stand-in for the WeChat open SDK (not served): only the members this app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * sendReq hands the request to WeChat's package com.tencent.mm as an Intent with the request's fields.
 * No payment can be made here: a PayReq is answered unpaid (errCode -2) through the app's
 * wxapi.WXPayEntryActivity, where handleIntent reads the answer back.
 */
public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQ = "com.tencent.mm.sdk.REQ";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mAppId;

            @Override
            public boolean registerApp(String appId) {
                mAppId = appId;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Bundle fields = new Bundle();
                fields.putString("_wxapi_appid", mAppId);
                req.toBundle(fields);
                boolean sent = start(new Intent(ACTION_REQ).setPackage(WECHAT_PACKAGE).putExtras(fields));
                if (req instanceof PayReq) {
                    String entry = context.getPackageName() + ".wxapi.WXPayEntryActivity";
                    start(new Intent().setClassName(context, entry).putExtra(EXTRA_ERR_CODE, PayResp.ERR_USER_CANCEL));
                }
                return sent;
            }

            private boolean start(Intent intent) {
                try {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, PayResp.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
