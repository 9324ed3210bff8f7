/*
 * Tests the update check, the download and the request signing against a local HttpServer on port
 * 18080, which the app's settings address. serve answers /update with a given JSON text, /app.apk
 * with fixed bytes and any other path with {}. It records each path's request headers and counts
 * /update requests for the test thread to poll. After each test stop frees the port. Some flows
 * run on the app's background threads, so the tests poll with real sleeps and then idle the main
 * looper to deliver the posted UI work.
 */
package cc.dalrara.app;

import static cc.dalrara.app.Pages.idle;
import static cc.dalrara.app.Pages.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cc.dalrara.app.appsys.Constants;
import cc.dalrara.app.external.rest.RestTemplateFactory;
import cc.dalrara.app.external.utils.MemoryCacheUtils;
import cc.dalrara.app.ui.acts.WebView_;
import cc.dalrara.app.ui.services.UpdateService_;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * These bytes are served as /app.apk and compared with the downloaded file.
     */
    private static final byte[] APK = "an apk".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /**
     * Filled on the server's thread and read after the request returns. A later request to the
     * same path replaces the earlier entry.
     */
    private final Map<String, Headers> headers = new HashMap<String, Headers>();
    /**
     * Volatile because the server thread increments it while the test thread polls it.
     */
    private volatile int updateAsked;

    /** The update address of the settings, answered with this update. */
    private void serve(String update) throws Exception {
        // The port is fixed, matching the address in the settings and the Link in update(). Only
        // one server can hold it, so stop() must run after each test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            headers.put(path, exchange.getRequestHeaders());
            // The request body is drained before answering.
            exchange.getRequestBody().readAllBytes();
            byte[] body = path.equals("/app.apk") ? APK : (path.equals("/update") ? update : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the response is closed, so the app may already hold the answer
            // before the count rises. That is why the test sleeps a little after the count is
            // seen.
            if (path.equals("/update")) {
                updateAsked++;
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Null if the test failed before creating a server.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * For example, update(2, true) gives {"VersionNum":2,...,"Force":true,...}. VersionNum 2
     * brings up the dialog and 1 does not, per the tests below.
     */
    private static String update(int versionNum, boolean force) {
        return "{\"VersionNum\":" + versionNum + ",\"VersionCode\":\"1.1\",\"Description\":\"Faster pages\",\"Force\":" + force
                + ",\"Link\":\"http://127.0.0.1:18080/app.apk\"}";
    }

    /**
     * Waits at most 100 × 50 ms = 5 s of real time, idling the main looper each round. It returns
     * null if no dialog appeared.
     */
    private static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        serve(update(2, false));
        open();
        Dialog dialog = awaitDialog();
        assertEquals("New version 1.1", ((TextView) dialog.findViewById(R.id.tv_newversion)).getText().toString());
        assertEquals("Faster pages", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());

        dialog.findViewById(R.id.btn_update).performClick();
        assertFalse(dialog.isShowing());
        // Clicking update starts UpdateService_. Its intent is picked out of all started services
        // by class name.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(intent -> intent.getComponent().getClassName().equals(UpdateService_.class.getName())).findFirst().get();
        // Robolectric does not run an IntentService's work by itself, so onHandleIntent is called
        // directly on the test thread.
        Robolectric.buildIntentService(UpdateService_.class, download).create().get().onHandleIntent(download);
        idle();

        File apk = new File(Constants.DownloadPath, "app.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // After the download, the app starts a view intent typed as an Android package and
        // pointing at the saved file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void downloadOfUnknownLengthShowsProgressWithoutPercent() throws Exception {
        CountDownLatch seen = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked, with no Content-Length
            exchange.getResponseBody().write(APK);
            exchange.getResponseBody().flush();
            try {
                // Holding the response open keeps the download in progress until the test has read
                // the notification.
                seen.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.close();
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent download = UpdateService_.intent(app).update("http://127.0.0.1:18080/app.apk").get();
        UpdateService_ service = Robolectric.buildIntentService(UpdateService_.class, download).create().get();
        // Runs on its own thread because onHandleIntent blocks until the server closes the
        // exchange.
        Thread worker = new Thread(() -> service.onHandleIntent(download));
        worker.start();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(0) == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300); // the first part is read
        idle();
        // Read before countDown, so the captured notification is the in-progress one. With no
        // length known, its progress is indeterminate.
        Notification progress = shadowOf(notifications).getNotification(0);
        seen.countDown();
        worker.join();
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertArrayEquals(APK, Files.readAllBytes(new File(Constants.DownloadPath, "app.apk").toPath()));
    }

    @Test
    public void noServerOrNoNewerVersionShowsNothing() throws Exception {
        // No server listens yet, so the update check fails. There is no dialog and the page stays
        // open.
        WebView_ page = open();
        Thread.sleep(500);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(page.isFinishing());

        serve(update(1, false));
        open();
        for (int i = 0; i < 100 && updateAsked == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        idle();
        // Exactly one request arrives, from the second open. The first open had no server, and
        // version 1 is not newer, so there is still no dialog.
        assertEquals(1, updateAsked);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void closingAForcedUpdateLeaves() throws Exception {
        serve(update(2, true));
        WebView_ page = open();
        // Closing a forced update's dialog finishes the page.
        awaitDialog().findViewById(R.id.image_close).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * The MD5 digest's 16 bytes become 32 lowercase hex characters via %02x. That hex text is then
     * Base64 encoded, giving 44 characters.
     */
    private static String sign(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void requestsAreSigned() throws Exception {
        serve("{}");
        MemoryCacheUtils.getInstance().setObject("CheckCode", "4321");
        MemoryCacheUtils.getInstance().setObject("UserSession", "s-mem");
        RestTemplateFactory.getInstance().postForObject("http://127.0.0.1:18080/api/Register", Map.of("phone", "1"), Map.class);
        Headers register = headers.get("/api/Register");
        assertEquals("4321", register.getFirst("CheckCode"));
        assertEquals("s-mem", register.getFirst("session"));
        // The signed text is session, then check code, then the JSON body: "s-mem" + "4321" +
        // {"phone":"1"}.
        assertEquals(sign("s-mem4321{\"phone\":\"1\"}"), register.getFirst("sign"));

        MemoryCacheUtils.getInstance().setObject("UserSession", null);
        // With no session in memory, the value saved in default shared preferences under this key
        // is sent instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UserSessoin", "s-saved").commit();
        RestTemplateFactory.getInstance().postForObject("http://127.0.0.1:18080/api/orders", Map.of("page", 2), Map.class);
        Headers orders = headers.get("/api/orders");
        // CheckCode is still cached from above, yet this request carries none, and its signed text
        // is only session then body.
        assertNull(orders.getFirst("CheckCode"));
        assertEquals("s-saved", orders.getFirst("session"));
        assertEquals(sign("s-saved{\"page\":2}"), orders.getFirst("sign"));
    }
}
