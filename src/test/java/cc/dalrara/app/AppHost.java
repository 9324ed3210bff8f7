/*
 * Starts the app the way the launcher does. It resolves the launch intent, builds the splash
 * activity, then builds whatever activity the splash started. It prints that page's class and
 * title and the last URL loaded into the static WebView.wv_web.
 */
package cc.dalrara.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cc.dalrara.app.ui.acts.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: launches the app under Robolectric, its Android host here. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        Activity page = launch(shadowOf(splash).getNextStartedActivity());
        System.out.println("Started " + page.getClass().getName() + " \"" + page.getTitle() + "\"");
        System.out.println("Loaded " + shadowOf(WebView.wv_web).getLastLoadedUrl());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class named in the intent's component is loaded by reflection, so any started
        // activity can be built; setup drives it through creation and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
