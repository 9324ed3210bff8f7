/*
 * Starts an Alipay payment from an Activity and reports success or failure as a boolean. Each pay
 * overload that passes its null checks stores the Activity and callback in shared fields. It then
 * hands a finished order string to execute, which calls PayTask.payV2 and passes the result map to
 * callback, and callback reads those same fields.
 */
package cc.dalrara.app.utils;

import android.app.Activity;
import android.text.TextUtils;

import cc.dalrara.app.entities.AlipayOrder;
import cc.dalrara.app.external.utils.StringUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class AlipayHelper {

    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    private Activity mActivity;

    private AlipayCallback mCallback;

    public interface AlipayCallback {

        void callback(boolean result);
    }

    /**
     * Takes an order string that is already built and signed. A null string or Activity returns
     * without ever calling the callback.
     */
    public void pay(Activity activity, String info, AlipayCallback callback) {

        if (info == null || activity == null) {
            return;
        }

        mActivity = activity;
        mCallback = callback;

        execute(info);
    }

    public void pay(Activity activity, AlipayOrder.Biz_Content content, AlipayCallback callback) {

        if (content == null || activity == null) {
            return;
        }

        mActivity = activity;
        mCallback = callback;

        Map<String, String> map = OrderInfoUtil.buildOrderParamMap(
                "YOUR_ALIPAY_APP_ID",
                StringUtils.utf8Decode(content.total_amount),
                StringUtils.utf8Decode(content.subject),
                StringUtils.utf8Decode(content.body),
                StringUtils.utf8Decode(content.out_trade_no));
        // The string sent to payV2 is the serialized parameters and the signature joined by '&'.
        String order = OrderInfoUtil.buildOrderParam(map);
        String sign = OrderInfoUtil.getSign(map, "YOUR_RSA_PRIVATE_KEY");
        final String info = order + "&" + sign;

        execute(info);
    }

    @Background
    protected void execute(String info) {

        PayTask alipay = new PayTask(mActivity);
        Map<String, String> result = alipay.payV2(info, true);
        callback(result);
    }

    @UiThread
    protected void callback(Map<String, String> source) {

        if (mCallback == null) {
            return;
        }

        PayResult result = new PayResult(source);
        String resultStatus = result.getResultStatus();

        // Only status 9000 reports true. TextUtils.equals is null-safe, so a missing status
        // reports false instead of throwing.
        if (TextUtils.equals(resultStatus, "9000")) {
            mCallback.callback(true);
        } else {
            mCallback.callback(false);
        }
    }
}
