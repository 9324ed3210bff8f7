/*
 * Bridges page script and native code through one JavaScript interface object. After each page
 * load the client injects a small script that defines WebViewJavascriptBridge. Page messages
 * arrive through send, move to the main thread and go to the single WVJBHandler, with a reply
 * callback when the page supplied one. Native calls and replies run the other way, as a script
 * call with JSON-encoded arguments evaluated in the same WebView.
 */
package cc.dalrara.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.dalrara.app.external.json.JsonHelper;

/**
 * 页面与原生之间的桥: 页面通过 WebViewJavascriptBridge.send(data, responseCallback) 发消息,
 * 原生通过 callHandler(name, data) 调用页面用 registerHandler(name, handler) 注册的处理.
 */
public class WVJBWebViewClient extends WebViewClient {

    private static final String TAG = "WVJBWebViewClient";
    private static final String INTERFACE = "WVJBInterface";
    /**
     * The injected object keeps handlers in h, pending reply callbacks in c and a counter in n.
     * Each send with a callback stores it under an id such as cb1, and _respond deletes the entry
     * before calling it, so each reply fires once. The guard keeps a repeated injection on the
     * same page from resetting that state.
     */
    private static final String BRIDGE_JS = "if(!window.WebViewJavascriptBridge){window.WebViewJavascriptBridge={h:{},c:{},n:0,"
            + "send:function(d,cb){var id='';if(cb){id='cb'+(++this.n);this.c[id]=cb;}"
            + INTERFACE + ".send(typeof d=='string'?d:JSON.stringify(d),id);},"
            + "registerHandler:function(name,f){this.h[name]=f;},"
            + "_handle:function(name,d){if(this.h[name])this.h[name](d);},"
            + "_respond:function(id,d){var cb=this.c[id];delete this.c[id];if(cb)cb(d);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));}";

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final WebView mWebView;
    private final WVJBHandler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mLogging = false;

    public WVJBWebViewClient(WebView webView, WVJBHandler handler) {
        mWebView = webView;
        mHandler = handler;
        // The interface is added here, so pages loaded after construction can reach send.
        webView.addJavascriptInterface(this, INTERFACE);
    }

    public void enableLogging() {
        mLogging = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(BRIDGE_JS, null);
    }

    /** 页面的消息(JSON文本), 在JavaBridge线程上到达, 交给主线程处理 */
    @JavascriptInterface
    public void send(final String data, final String callbackId) {
        log("receive", data);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WVJBResponseCallback callback = null;
                // An empty id means the page passed no callback, so the handler gets null.
                if (!TextUtils.isEmpty(callbackId)) {
                    callback = new WVJBResponseCallback() {
                        @Override
                        public void callback(Object response) {
                            evaluate("_respond", callbackId, response);
                        }
                    };
                }
                mHandler.request(data, callback);
            }
        });
    }

    public void callHandler(String handlerName, Object data) {
        evaluate("_handle", handlerName, data);
    }

    private void evaluate(String function, String name, Object data) {
        // For example, callHandler("isWechatInstalledCallback", "false") evaluates
        // WebViewJavascriptBridge._handle("isWechatInstalledCallback","false").
        String script = "WebViewJavascriptBridge." + function + "(" + JsonHelper.toJson(name) + "," + JsonHelper.toJson(data) + ")";
        log("send", script);
        mWebView.evaluateJavascript(script, null);
    }

    private void log(String action, String text) {
        if (mLogging) {
            Log.d(TAG, action + ": " + text);
        }
    }
}
