/*
 * Robolectric tests for the page activity WebView_. The first test checks that a file the user
 * picks, or a cancelled chooser, reaches each kind of file-chooser callback. The second checks
 * that back moves through the web history, then shows a toast, then leaves. The third checks that
 * the permissions asked at start gate GPS location requests and that the page's geolocation prompt
 * is allowed. Each test opens the activity first and then reads the static WebView.wv_web through
 * its shadow, so that field must point at the view of the page just opened.
 */
package cc.dalrara.app;

import static cc.dalrara.app.Pages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;

import cc.dalrara.app.ui.acts.WebView;
import cc.dalrara.app.ui.acts.WebView_;
import cc.dalrara.app.utils.WebChromeClientExtension;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * Two chooser styles are each answered once with a pick and once with a cancel, and every
     * value handed to a callback is collected in order.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void pickedFileOrCancelReachesThePage() {
        WebView_ page = open();
        // The chrome client is taken from the shadow so the test can call its chooser hooks as the
        // web engine would.
        WebChromeClient chrome = shadowOf(WebView.wv_web).getWebChromeClient();
        Uri picked = Uri.parse("content://media/images/7");
        // One entry is added per chooser answer, so four choose calls give exactly four entries.
        List<Object> answers = new ArrayList<Object>();

        // The newer hook hands back a Uri array. The lambda wraps it in a List because arrays
        // compare by identity in assertEquals, and a List compares by content.
        chrome.onShowFileChooser(WebView.wv_web, uris -> answers.add(Arrays.asList(uris)), null);
        choose(page, new Intent().setData(picked));
        // answers::add stores the raw value, so a cancelled chooser shows up as null here, not as
        // an empty array.
        chrome.onShowFileChooser(WebView.wv_web, answers::add, null);
        choose(page, null);

        ((WebChromeClientExtension) chrome).openFileChooser(answers::add, "image/*", "");
        // The older hook with an accept type hands back one Uri, so the third expected entry is
        // picked itself, not a list.
        choose(page, new Intent().setData(picked));
        ((WebChromeClientExtension) chrome).openFileChooser(answers::add);
        choose(page, null);

        // The expected entries are [[picked], null, picked, null]: a pick and a cancel for the
        // newer hook, then the same for the older one.
        assertEquals(Arrays.asList(Arrays.asList(picked), null, picked, null), answers);
    }

    /** The image chooser that the page opened answers with the picked file, or is cancelled. */
    private static void choose(Activity page, Intent picked) {
        // Each call takes the next pending start-for-result, so every choose must follow exactly
        // one chooser opened by the page.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(page).receiveResult(chooser, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
    }

    /**
     * Sends a full press, down then up, so handling on either key event sees it.
     */
    private static void back(Activity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Two entries are pushed into the shadow's history with the current one at /orders. The first
     * back therefore returns to / with no toast. The second back has no history left, so it shows
     * exitApp and the page stays open. The third back finishes the activity.
     */
    @Test
    public void backGoesBackInThePageThenAsksThenLeaves() {
        WebView_ page = open();
        WebView.Web_tiaozhuan("http://localhost/orders");
        assertEquals("http://localhost/orders", shadowOf(WebView.wv_web).getLastLoadedUrl());
        shadowOf(WebView.wv_web).pushEntryToHistory("http://localhost/");
        shadowOf(WebView.wv_web).pushEntryToHistory("http://localhost/orders");
        back(page);
        assertEquals("http://localhost/", WebView.wv_web.getUrl());
        assertNull(ShadowToast.getLatestToast());

        back(page);
        assertEquals(page.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());
    }

    /** The location client works on its own threads: lets them and the clock run a while. */
    private static List<LocationRequest> awaitGpsRequests(LocationManager locations, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER);
    }

    @Test
    public void startUpPermissionsStartLocationAndPagesMayLocate() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled so that a request, once made, shows up in the shadow's list for that
        // provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The page is built directly rather than through Pages.open, so no permission is granted
        // yet and the start-up request is left pending.
        WebView_ page = Robolectric.buildActivity(WebView_.class, new Intent().putExtra("url", "http://localhost/")).setup().get();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked));
        assertTrue(awaitGpsRequests(locations, 10).isEmpty());

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 10000 carries the same three permissions with only fine location granted.
        // Location starts after this answer, given 50 rounds to appear.
        page.onRequestPermissionsResult(10000, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(awaitGpsRequests(locations, 50).isEmpty());

        // A one-element array lets the callback lambda write the decision back out.
        boolean[] allowed = new boolean[1];
        shadowOf(WebView.wv_web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }
}
