/*
 * The three public methods form a pipeline. buildOrderParamMap gives the ordered parameters,
 * buildOrderParam joins them URL-encoded, and getSign signs the same map and returns a sign pair
 * to append. The joined string follows insertion order, while the signature uses key-sorted raw
 * values. Because the timestamp is taken per call, both steps need the same map instance for the
 * signature to match.
 */
package cc.dalrara.app.utils;

import android.util.Base64;

import cc.dalrara.app.external.json.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 支付宝 app 支付的订单参数与签名 */
public class OrderInfoUtil {

    public static Map<String, String> buildOrderParamMap(String app_id, String total_amount, String subject, String body, String out_trade_no) {
        // The business fields go into their own map and are embedded as one JSON string under
        // biz_content; LinkedHashMap keeps the put order inside that JSON.
        Map<String, String> biz = new LinkedHashMap<String, String>();
        biz.put("timeout_express", "30m");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("total_amount", total_amount);
        biz.put("subject", subject);
        biz.put("body", body);
        biz.put("out_trade_no", out_trade_no);

        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("app_id", app_id);
        map.put("biz_content", JsonHelper.toJson(biz));
        map.put("charset", "utf-8");
        map.put("method", "alipay.trade.app.pay");
        map.put("sign_type", "RSA");
        // The time is taken at call time in the device's default time zone, with a fixed US locale
        // so the digits stay ASCII.
        map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        map.put("version", "1.0");
        return map;
    }

    /** key=URL编码的value, 以&连接 */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A separator goes before every pair except the first, giving for example a=1&b=2.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /** 按key排序的 key=value 用RSA私钥(SHA1WithRSA)签名, 返回 sign=URL编码的签名; 私钥不可用时签名为空 */
    public static String getSign(Map<String, String> map, String rsaKey) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // For a map from buildOrderParamMap the sorted order is app_id, biz_content, charset,
        // method, sign_type, timestamp, version.
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if (content.length() > 0) {
                content.append('&');
            }
            // Values here are raw, not URL-encoded as in buildOrderParam.
            content.append(key).append('=').append(map.get(key));
        }
        String sign = "";
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
            signature.update(content.toString().getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Base64 signature is URL-encoded because it can contain +, / and =.
        return "sign=" + encode(sign);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
