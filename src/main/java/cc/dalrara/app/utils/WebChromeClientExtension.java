/*
 * Forwards title and geolocation prompts to a wrapped client and answers every file chooser
 * request with null, so the page sees that no file was chosen. The openFileChooser overloads are
 * plain methods, not overrides. All other callbacks keep the WebChromeClient defaults instead of
 * reaching the wrapped client.
 */
package cc.dalrara.app.utils;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 包装给定的 WebChromeClient, 并声明旧版本 WebView 选择文件的 openFileChooser 方法.
 */
public class WebChromeClientExtension extends WebChromeClient {

    private final WebChromeClient mClient;

    public WebChromeClientExtension(WebChromeClient client) {
        mClient = client;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mClient.onReceivedTitle(view, title);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        mClient.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    // For Android 3.0+ (不选择文件)
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadMsg.onReceiveValue(null);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        uploadMsg.onReceiveValue(null);
    }

    // For Android 4.1
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
