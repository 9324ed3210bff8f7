/*
 * Robolectric tests of payment and sharing. Bridge messages sent as the page's script would start
 * WeChat Pay or Alipay, and the app answers the page through WebViewJavascriptBridge._handle.
 * Alipay order parameters are signed with an RSA key. The "weixin" JavaScript interface hands
 * WeChat a web page with an 80×80 thumbnail, falling back to the app icon. Native graphics mode
 * makes bitmaps real, so their sizes and pixels can be compared.
 */
package cc.dalrara.app.utils;

import static cc.dalrara.app.Pages.call;
import static cc.dalrara.app.Pages.idle;
import static cc.dalrara.app.Pages.lastCall;
import static cc.dalrara.app.Pages.open;
import static cc.dalrara.app.Pages.send;
import static cc.dalrara.app.Pages.imageAddress;
import static cc.dalrara.app.Pages.serveImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cc.dalrara.app.R;
import cc.dalrara.app.ui.acts.WebView;
import cc.dalrara.app.ui.acts.WebView_;
import cc.dalrara.app.weixin.Constants_wx;
import cc.dalrara.app.wxapi.WXPayEntryActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayAndShareTest {

    /** Waits for the app's background work to call the page. */
    private static String awaitCall() throws InterruptedException {
        // Polls up to 5 s, idling the main looper, until the app has evaluated some script on the
        // page.
        for (int i = 0; i < 100 && lastCall() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return lastCall();
    }

    @Test
    public void wechatPayIsAnsweredUnpaid() {
        WebView_ page = open();
        // The prepayid "wx%2001" is URL-decoded to "wx 01" before it reaches WeChat.
        send("{\"type\":\"inner://wechatpay\",\"data\":{\"partnerid\":\"1900\",\"prepayid\":\"wx%2001\",\"noncestr\":\"n\",\"timestamp\":\"1700\",\"sign\":\"s\"}}");
        Intent answer = shadowOf(page).getNextStartedActivity(); // the latest first
        Intent wechat = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", wechat.getPackage());
        assertEquals("wx 01", wechat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // WXPayEntryActivity finishes as soon as it opens. After idling, the page gets
        // WebViewJavascriptBridge._handle("wechatPayCallback","false").
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        idle();
        assertEquals(call("wechatPayCallback", "\"false\""), lastCall());
    }

    @Test
    public void alipayIsAnsweredUnpaidAndPaidOn9000() throws Exception {
        open();
        send("{\"type\":\"inner://alipay\",\"data\":{\"total_amount\":\"0.01\",\"subject\":\"T\",\"body\":\"B\",\"out_trade_no\":\"7\"}}");
        // PayTask.payV2 answers resultStatus 6001, so the page is called back with false.
        assertEquals(call("alipayResultCallback", "\"false\""), awaitCall());

        List<Boolean> results = new ArrayList<Boolean>();
        AlipayHelper helper = new AlipayHelper();
        helper.pay(new Activity(), "order", results::add);
        // The first result, false, comes from pay, which gets 6001. Calling back with 9000 then
        // adds true.
        helper.callback(Collections.singletonMap("resultStatus", "9000"));
        assertEquals(List.of(false, true), results);
    }

    @Test
    public void signVerifiesWithThePublicKeyAndABadKeySignsNothing() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Map<String, String> order = OrderInfoUtil.buildOrderParamMap("app", "0.01", "T", "B", "7");
        String sign = OrderInfoUtil.getSign(order, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));

        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(keys.getPublic());
        // The parameters are joined in key order, which is why app_id comes first and version
        // last. The signed content excludes the sign, and SHA1WithRSA matches sign_type RSA.
        verifier.update(("app_id=app&biz_content=" + order.get("biz_content") + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA&timestamp=" + order.get("timestamp") + "&version=1.0").getBytes("UTF-8"));
        // The text after "sign=" is URL-decoded, then Base64-decoded, then checked against the
        // public key.
        assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(sign.substring("sign=".length()), "UTF-8"), Base64.DEFAULT)));
        assertTrue(OrderInfoUtil.buildOrderParam(order).contains("&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA&"));

        // A key that cannot be read gives just "sign=" with nothing after it.
        assertEquals("sign=", OrderInfoUtil.getSign(order, "not a key"));
    }

    /**
     * Calls share as the page would, then polls up to 5 s for the intent sent to WeChat.
     */
    private static Intent share(WebView_ page, int flag, String image) throws Exception {
        ((Constants_wx.weixin_weiyi) shadowOf(WebView.wv_web).getJavascriptInterface("weixin"))
                .share(flag, "https://dalrara.cc/p/1", "Name", "Content", image);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            idle();
            Intent wechat = shadowOf(page).getNextStartedActivity();
            if (wechat != null) {
                return wechat;
            }
        }
        throw new AssertionError("nothing handed to WeChat");
    }

    @Test
    public void shareHandsWechatThePageAndAThumbnail() throws Exception {
        HttpServer server = serveImage(200, 120);
        try {
            WebView_ page = open();
            // Flag 0 gives scene 1 and flag 1 gives scene 0. The fourth share argument becomes the
            // title and the third becomes the description.
            Intent wechat = share(page, 0, imageAddress(server));
            assertEquals("com.tencent.mm", wechat.getPackage());
            assertEquals("Content", wechat.getStringExtra("_wxobject_title"));
            assertEquals("Name", wechat.getStringExtra("_wxobject_description"));
            assertEquals("https://dalrara.cc/p/1", wechat.getStringExtra("_wxwebpageobject_webpageUrl"));
            assertEquals(1, wechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            Bitmap thumb = decode(wechat);
            // The 200×120 image is scaled to an 80×80 thumbnail.
            assertEquals(80, thumb.getWidth());
            assertEquals(80, thumb.getHeight());

            // A page address, a body that is not an image and an address with no scheme each fall
            // back to the app icon as the thumbnail.
            Intent plain = share(page, 1, "https://dalrara.cc/p/1");
            assertEquals(0, plain.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            Bitmap icon = BitmapFactory.decodeResource(page.getResources(), R.drawable.icon);
            assertTrue(icon.sameAs(decode(plain)));

            String broken = "http://127.0.0.1:" + server.getAddress().getPort() + "/broken.png";
            assertTrue(icon.sameAs(decode(share(page, 1, broken))));
            assertTrue(icon.sameAs(decode(share(page, 1, "dalrara.cc/logo.png"))));
        } finally {
            server.stop(0);
        }
    }

    private static Bitmap decode(Intent wechat) {
        byte[] data = wechat.getByteArrayExtra("_wxobject_thumbdata");
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
