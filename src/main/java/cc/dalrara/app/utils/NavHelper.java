package cc.dalrara.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.dalrara.app.entities.AlipayOrder;
import cc.dalrara.app.entities.SystemInfo;
import cc.dalrara.app.entities.WebViewJsonString;
import cc.dalrara.app.entities.WechatOrder;
import cc.dalrara.app.event.EventArgs;
import cc.dalrara.app.external.json.JsonHelper;
import cc.dalrara.app.external.utils.MemoryCacheUtils;
import cc.dalrara.app.external.utils.MyUtils;
import cc.dalrara.app.external.zxing.CaptureActivity;
import cc.dalrara.app.ui.acts.WebView_;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class NavHelper {

    private static final String TAG = "NavHelper";

    private MemoryCacheUtils mMCUtils = MemoryCacheUtils.getInstance();

    /**
     * goInner matches on the text after the prefix, not on these constants, and it also handles
     * commands with no constant here, such as call, clear and version.
     */
    public static final String Command_Scan = "inner://scan";
    public static final String Command_WeChatPay = "inner://wechatpay";
    public static final String Command_Alipay = "inner://alipay";
    public static final String Command_WeChatInstalled = "inner://iswechatinstalled";
    public static final String Command_Home = "inner://home";
    public static final String Command_Product = "inner://product";
    public static final String Command_ShoppingCart = "inner://shoppingcart";
    public static final String Command_Mine = "inner://mine";
    public static final String Command_Login = "inner://login";
    public static final String Command_Setting = "inner://setting";
    public static final String Command_Share = "inner://share";

    @Bean
    WeChatHelper mWechatHelper;

    @Bean
    AlipayHelper mAlipayHelper;

    /**
     * param carries the command payload, either an already typed order object or an object whose
     * toString is JSON. A null context or an empty URL does nothing, and any other scheme is
     * ignored.
     */
    public void go(Context context, String url, Object param) {

        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            goWeb(context, url);
        }
        if (url.startsWith("inner://")) {
            goInner(context, url, param);
        }
    }

    private void goWeb(Context context, String url) {

        WebView_.intent(context).url(url).start();
    }

    private void goInner(Context context, String url, Object data) {
        String command = url.replace("inner://","").toLowerCase();
        switch (command){
            case "scan":
                // Without the camera permission, this call only requests it with code 1000 and
                // does not open the scanner.
                if (MyUtils.checkPermission(context, getPermissionName(command))){
                    Intent scanIntent = new Intent(context, CaptureActivity.class);
                    context.startActivity(scanIntent);
                }else {
                    MyUtils.requestPermission(context,getPermissionName(command),1000);
                }
                break;
            case "call":
                // data must be non-null, because its toString is parsed as WebViewJsonString. The
                // parsed data field is appended to tel:, so a value of 12345 dials tel:12345.
                WebViewJsonString call = JsonHelper.fromJson(data.toString(), WebViewJsonString.class);
                if (call != null){
                    if (MyUtils.checkPermission(context, getPermissionName(command))){
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call.data));
                        context.startActivity(intent);
                    }else {
                        MyUtils.requestPermission(context,getPermissionName(command),3000);
                    }
                }
                break;
            case "clear":
                // clear, version, location and iswechatinstalled do no work beyond posting an
                // EventArgs of the matching type. version and iswechatinstalled attach a
                // SystemInfo or a Boolean as the object.
                EventArgs clear = new EventArgs();
                clear.setEventType(EventArgs.EventType.Event_ClearResult);
                EventBus.getDefault().post(clear);
                break;
            case "version"://点击版本
                SystemInfo systemInfo = new SystemInfo(context);
                EventArgs versionEventArgs = new EventArgs();
                versionEventArgs.setObject(systemInfo);
                versionEventArgs.setEventType(EventArgs.EventType.Event_VersionResult);
                EventBus.getDefault().post(versionEventArgs);
                break;
            case "iswechatinstalled":
                boolean isInstalledWX = MyUtils.isInstalledWX(context);
                EventArgs wechatEventArgs = new EventArgs();
                wechatEventArgs.setEventType(EventArgs.EventType.Event_IsWechatInstalled);
                wechatEventArgs.setObject(isInstalledWX);
                EventBus.getDefault().post(wechatEventArgs);
                break;
            case "wechatpay":
                // Accepts a WechatOrder directly or parses data's toString as JSON. Only an
                // Activity context starts the payment.
                WechatOrder wechatOrder = data instanceof WechatOrder ? (WechatOrder) data : JsonHelper.fromJson(data.toString(), WechatOrder.class);
                if (context != null && context instanceof Activity) {
                    // pay is static on WeChatHelper, so this call goes to the class and does not
                    // depend on the injected instance.
                    mWechatHelper.pay(context, wechatOrder.data);
                }
                break;
            case "alipay":
                AlipayOrder order = data instanceof AlipayOrder ? (AlipayOrder) data : JsonHelper.fromJson(data.toString(), AlipayOrder.class);
                if (context != null && context instanceof Activity) {
                    // The callback turns the payment boolean into an Event_AlipayResult event.
                    // AlipayHelper_ delivers it on the UI thread, so the post happens there.
                    mAlipayHelper.pay((Activity) context, order.data, new AlipayHelper.AlipayCallback() {
                        @Override
                        public void callback(boolean result) {
                            EventArgs alipayEventArgs = new EventArgs();
                            alipayEventArgs.setEventType(EventArgs.EventType.Event_AlipayResult);
                            alipayEventArgs.setObject(result);
                            EventBus.getDefault().post(alipayEventArgs);
                        }
                    });
                }
                break;
            case "share":

                break;
            case "login":

                break;
            case "mine":
            case "product":
            case "home":
            case "shoppingcart":
                break;
            case "setting":
                break;
            case "weblogin":
                break;
            case "webtitle":
                // Posts the parsed data field as the title. If parsing yields null, nothing is
                // posted.
                WebViewJsonString webTitle = JsonHelper.fromJson(data.toString(), WebViewJsonString.class);
                if (webTitle != null){
                    EventArgs titleEventArgs = new EventArgs();
                    titleEventArgs.setEventType(EventArgs.EventType.Event_WebTitle);
                    titleEventArgs.setObject(webTitle.data);
                    EventBus.getDefault().post(titleEventArgs);
                }
                break;
            case "location":
                EventArgs locationEventArgs = new EventArgs();
                locationEventArgs.setEventType(EventArgs.EventType.Event_Location);
                EventBus.getDefault().post(locationEventArgs);
                break;
            case "pay":

                break;
            case "macaddress"://获取macaddress
                // Reads the MAC address only when Wi-Fi state permission is granted. Otherwise it
                // requests the permission with code 3000, the same code the call case uses.
                if (MyUtils.checkPermission(context, getPermissionName(command))){
                    MyUtils.getMacAddress(context);
                }else {
                    MyUtils.requestPermission(context,getPermissionName(command),3000);
                }
                break;
        }
    }

    /** 获取需要申请的权限名称 */
    private String getPermissionName(String key){
        // Returns the permission for scan, call or macaddress, and an empty string for any other
        // key.
        String permission = "";
        switch (key.toLowerCase()) {
            case "scan":
                permission = Manifest.permission.CAMERA;
                break;
            case "call":
                permission = Manifest.permission.CALL_PHONE;
                break;
            case "macaddress":
                permission = Manifest.permission.ACCESS_WIFI_STATE;
                break;
        }
        return permission;
    }

}
