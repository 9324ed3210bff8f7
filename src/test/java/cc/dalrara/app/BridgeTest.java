package cc.dalrara.app;

import static cc.dalrara.app.Pages.call;
import static cc.dalrara.app.Pages.idle;
import static cc.dalrara.app.Pages.lastCall;
import static cc.dalrara.app.Pages.open;
import static cc.dalrara.app.Pages.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cc.dalrara.app.entities.SystemInfo;
import cc.dalrara.app.event.EventArgs;
import cc.dalrara.app.external.zxing.CaptureActivity;
import cc.dalrara.app.ui.acts.WebView_;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void scanDecodesTheCameraFrameForThePage() throws Exception {
        WebView_ page = open(Manifest.permission.CAMERA);
        send("{\"type\":\"inner://scan\"}");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The capture screen's content is the single SurfaceView it created, so child 0 of the
        // content frame is the preview.
        SurfaceView preview = (SurfaceView) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric creates no real surface, so the test calls surfaceCreated on each registered
        // callback to make the activity open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // mCamera is private, so reflection reads the opened camera to learn its preview size and
        // to feed it a frame.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("https://dalrara.cc/item/7", BarcodeFormat.QR_CODE, size.width, size.height);
        // A frame holds width*height luminance bytes plus half as many chroma bytes, so 640x480
        // would give 460800. Only the first plane is filled: black for set modules and white
        // otherwise.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Pending work is run through idle before the results are checked.
        idle();
        assertTrue(capture.isFinishing());
        // The expected reply is a call to scanResultCallback with the scanned text as a JSON
        // string.
        assertEquals(call("scanResultCallback", "\"https://dalrara.cc/item/7\""), lastCall());
    }

    @Test
    public void deniedOrInterruptedPermissionShowsItsToast() {
        WebView_ page = open();
        send("{\"type\":\"inner://scan\"}");
        // A denial for request code 1000 shows the camera toast.
        page.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(page.getString(R.string.permission_deny_camera), ShadowToast.getTextOfLatestToast());
        // Empty arrays model an interrupted request; codes 3000 and 2001 still select the Wi-Fi
        // and storage messages.
        page.onRequestPermissionsResult(3000, new String[0], new int[0]);
        assertEquals(page.getString(R.string.permission_deny_wifi), ShadowToast.getTextOfLatestToast());
        page.onRequestPermissionsResult(2001, new String[0], new int[0]);
        assertEquals(page.getString(R.string.permission_deny_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callDialsTheNumberAfterTheGrant() {
        WebView_ page = open();
        send("{\"type\":\"inner://call\",\"data\":\"10086\"}");
        // The call action first requests a permission under code 3000, and dialing waits for the
        // result.
        assertEquals(3000, shadowOf(page).getLastRequestedPermission().requestCode);
        // The grant in the shadow application plus the reported result mirror the user accepting,
        // after which the page starts an ACTION_DIAL intent for the number sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(3000, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void wechatInstalledAnswersThePage() {
        open();
        send("{\"type\":\"inner://iswechatinstalled\"}");
        // With the package absent, the page receives the string false, not a boolean.
        assertEquals(call("isWechatInstalledCallback", "\"false\""), lastCall());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under that name in the shadow package manager flips the answer to
        // true.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        send("{\"type\":\"inner://iswechatinstalled\"}");
        assertEquals(call("isWechatInstalledCallback", "\"true\""), lastCall());
    }

    @Test
    public void locationAnswersTheLastFix() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open();
        send("{\"type\":\"inner://location\"}");
        // Without a fix, the location request sends no reply yet.
        assertNull(lastCall());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated for up to 50 rounds, each with 100 ms of real sleep and 500 ms of
        // main-looper time. The request is sent again each round until some reply is recorded.
        for (int i = 0; i < 50 && lastCall() == null; i++) {
            shadowOf(locations).simulateLocation(fix);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            send("{\"type\":\"inner://location\"}");
        }
        // The pattern accepts any digits after 31.2 and 121.4, because the doubles may not print
        // exactly as set. It expects the LocationDesc JSON as an escaped string argument to
        // locationsCallbcak.
        assertTrue(lastCall(), lastCall().matches("WebViewJavascriptBridge._handle\\(\"locationsCallbcak\",\"\\{\\\\\"Latitude\\\\\":31\\.2\\d*,\\\\\"Longitude\\\\\":121\\.4\\d*\\}\"\\)"));
    }

    @Test
    public void macAddressAnswersThePage() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        // The address set on the shadow connection info must come back to the page unchanged.
        open(Manifest.permission.ACCESS_WIFI_STATE);
        send("{\"type\":\"inner://macaddress\"}");
        assertEquals(call("getMacAddressCallbcak", "\"02:11:22:33:44:55\""), lastCall());
    }

    @Test
    public void linkOpensANewPage() {
        WebView_ page = open();
        send("{\"type\":\"https://dalrara.cc/item/7\"}");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebView_.class.getName(), next.getComponent().getClassName());
        assertEquals("https://dalrara.cc/item/7", next.getStringExtra("url"));
    }

    /**
     * Collects every EventArgs posted while registered; this EventBus finds onEvent by its name.
     */
    public static class Listener {
        final List<EventArgs> events = new ArrayList<EventArgs>();

        public void onEvent(EventArgs e) {
            events.add(e);
        }
    }

    @Test
    public void clearVersionAndTitlePostTheirEvents() {
        open();
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        // Unregistering in finally keeps the listener off the shared default bus in later tests,
        // even if a send throws.
        try {
            send("{\"type\":\"inner://clear\"}");
            send("{\"type\":\"inner://version\"}");
            send("{\"type\":\"inner://webtitle\",\"data\":\"Orders\"}");
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // Each of the three messages posts exactly one event, in order: clear, then version with a
        // SystemInfo whose code is 1 here, then the title text.
        assertEquals(3, listener.events.size());
        assertEquals(EventArgs.EventType.Event_ClearResult, listener.events.get(0).getEventType());
        assertEquals(1, ((SystemInfo) listener.events.get(1).getObject()).VersionNum);
        assertEquals(EventArgs.EventType.Event_WebTitle, listener.events.get(2).getEventType());
        assertEquals("Orders", listener.events.get(2).getObject());
    }

    @Test
    public void malformedMessagesChangeNothing() {
        WebView_ page = open(Manifest.permission.CAMERA);
        // Covers text that is not JSON, an object without a type, an unknown inner action and a
        // JSON array; none may start an activity or send a reply.
        send("not json");
        send("{\"data\":\"10086\"}");
        send("{\"type\":\"inner://unknown\"}");
        send("[1,2]");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(lastCall());
    }
}
