/*
 * Checks start-up: Splash starts the page activity and finishes itself. The page, built from that
 * very intent, loads home_url with JavaScript enabled and the bridge's WVJBWebViewClient
 * installed.
 */
package cc.dalrara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cc.dalrara.app.ui.acts.Splash;
import cc.dalrara.app.ui.acts.WebView;
import cc.dalrara.app.ui.acts.WebView_;
import cc.dalrara.app.utils.WVJBWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheHomePageWithTheBridge() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebView_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent Splash started is reused unchanged, so the page opens as the app itself would
        // open it.
        WebView_ page = Robolectric.buildActivity(WebView_.class, next).setup().get();
        assertEquals(page.getString(R.string.home_url), shadowOf(WebView.wv_web).getLastLoadedUrl());
        assertTrue(WebView.wv_web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(WebView.wv_web).getWebViewClient() instanceof WVJBWebViewClient);
    }
}
