/*
 * Wraps the WebView activity with dependency and view binding and with thread dispatch. onCreate
 * fills mNavHelper, mSysBiz and url before the parent's onCreate runs. Inflating act_webview then
 * triggers onViewChanged, which binds wv_web and calls afterViews. showUpdate and onEvent are
 * pushed to the UI thread and checkUpdate to a background thread, and each then runs the parent's
 * version. IntentBuilder_ builds the launching Intent and carries the page address under the key
 * that injectExtras_ reads back.
 */
package cc.dalrara.app.ui.acts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cc.dalrara.app.bizs.SysBiz_;
import cc.dalrara.app.entities.UpdateInfo;
import cc.dalrara.app.event.EventArgs;
import cc.dalrara.app.utils.NavHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebView_
    extends WebView
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and IntentBuilder_.url; changing it on one side alone would
     * leave url unset after launch.
     */
    public final static String URL_EXTRA = "url";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registerOnViewChangedListener call inside init_ land in this
        // activity's own notifier; the previous notifier is put back right after, so other
        // components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent's onCreate already sees the helpers and url
        // filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView notifies
        // onViewChangedNotifier_ directly, so wv_web is bound and afterViews runs from here.
        setContentView(cc.dalrara.app.R.layout.act_webview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mNavHelper = NavHelper_.getInstance_(this);
        mSysBiz = SysBiz_.getInstance_(this);
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant fires the notifier, so each call rebinds wv_web and runs
        // afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebView_.IntentBuilder_ intent(Context context) {
        return new WebView_.IntentBuilder_(context);
    }

    public static WebView_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new WebView_.IntentBuilder_(fragment);
    }

    public static WebView_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WebView_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById yields null when the layout has no R.id.wv_web, and wv_web is then null
        // when afterViews runs.
        wv_web = ((android.webkit.WebView) hasViews.internalFindViewById(cc.dalrara.app.R.id.wv_web));
        afterViews();
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // With no extras, or no url key, the field keeps its earlier value, so a later Intent
        // lacking url does not clear it.
        if (extras_ != null) {
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras keeps url in step with whatever Intent replaces the current one.
        injectExtras_();
    }

    @Override
    protected void showUpdate(final UpdateInfo info) {
        // Posted to the main thread with zero delay, so callers on any thread can reach the
        // parent's showUpdate.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WebView_.super.showUpdate(info);
            }

        }
        , 0);
    }

    @Override
    public void onEvent(final EventArgs args) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WebView_.super.onEvent(args);
            }

        }
        , 0);
    }

    @Override
    protected void checkUpdate() {
        // Runs the parent's checkUpdate off the main thread; any Throwable goes to the
        // process-wide uncaught handler rather than being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("WebView", 0, "") {


            @Override
            public void execute() {
                try {
                    WebView_.super.checkUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebView_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebView_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must already be
            // attached to an activity.
            super(fragment.getActivity(), WebView_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WebView_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public WebView_.IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

    }

}
