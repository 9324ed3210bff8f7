/*
 * Robolectric tests of shared helpers. AsyncImageLoader fetches an image from a local server,
 * hands it to a callback on the main looper and keeps a disk copy named by the URL's hash.
 * CacheUtil reads back what it saved and gives null for a key never saved. CrashHandler_ is the
 * default uncaught-exception handler after start-up, and it logs a crash before handing it to the
 * handler it found at init.
 */
package cc.dalrara.app.external;

import static cc.dalrara.app.Pages.imageAddress;
import static cc.dalrara.app.Pages.serveImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import cc.dalrara.app.appsys.Constants;
import cc.dalrara.app.external.system.CrashHandler_;
import cc.dalrara.app.external.utils.AsyncImageLoader;
import cc.dalrara.app.external.utils.CacheUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void imageLoaderCallsBackWithTheImageAndCachesItOnDisk() throws Exception {
        // serveImage answers /image.png with a 30×20 PNG.
        HttpServer server = serveImage(30, 20);
        try {
            String url = imageAddress(server);
            List<Drawable> loaded = new ArrayList<Drawable>();
            AsyncImageLoader loader = AsyncImageLoader.getInstance(app);
            // The callback arrives through the main looper, so the loop idles it each round for up
            // to 5 s.
            loader.loadDrawable(url, (drawable, imageUrl) -> loaded.add(drawable));
            for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(30, ((BitmapDrawable) loaded.get(0)).getBitmap().getWidth());
            // The cache file is named by url.hashCode() in decimal, under Constants.PicPath.
            assertTrue(new File(Constants.PicPath, String.valueOf(url.hashCode())).isFile());

            String prefetched = url + "?prefetch";
            // With a null callback the image is still fetched and saved. The sleep and idle below
            // then run any posted work, so it cannot add to loaded later.
            loader.loadDrawable(prefetched, null);
            for (int i = 0; i < 100 && !new File(Constants.PicPath, String.valueOf(prefetched.hashCode())).isFile(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();

            // An empty URL is answered at once with null, with no idling, which makes loaded hold
            // two entries.
            loader.loadDrawable("", (drawable, imageUrl) -> loaded.add(drawable));
            assertEquals(2, loaded.size());
            assertNull(loaded.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cacheReadsBackWhatItSaved() {
        HashMap<String, Integer> cart = new HashMap<String, Integer>();
        cart.put("item-7", 2);
        CacheUtil.saveDataToCache(app, "cart", cart);
        assertEquals(cart, CacheUtil.getDataFromCache(app, "cart"));
        assertNull(CacheUtil.getDataFromCache(app, "nothing-saved"));
    }

    @Test
    public void uncaughtErrorIsLoggedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler started = Thread.getDefaultUncaughtExceptionHandler();
        // The handler installed at start-up is the CrashHandler_ singleton.
        assertSame(CrashHandler_.getInstance_(app), started);
        List<Throwable> handedOn = new ArrayList<Throwable>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
            // init runs after the recorder is installed, so the crash handler takes the recorder
            // as the handler it passes errors on to.
            CrashHandler_.getInstance_(app).init();
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            failing.start();
            failing.join();
        } finally {
            // The start-up handler is restored even if the test fails, so later tests still see
            // CrashHandler_.
            Thread.setDefaultUncaughtExceptionHandler(started);
        }
        assertEquals("boom", handedOn.get(0).getMessage());
        assertFalse(ShadowLog.getLogsForTag("CrashHandler").isEmpty());
    }
}
