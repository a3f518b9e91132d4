/*
 * Base of the Robolectric tests. Before each test it starts a fresh cloud server, points the app's
 * saved address at it and rebuilds the Retrofit service, then stops the server afterwards. Screens
 * run on the paused main looper while requests run on other threads, so waitFor alternates looper
 * time with real sleeps until the app has reacted. The other helpers log in through
 * LoginPresenter, open the main screen, and read toasts, started activities and web views.
 */
package com.veldarel.qnex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.veldarel.qnex.activity.NavigationBarActivity;
import com.veldarel.qnex.utils.CommonFun;

import com.veldarel.cloud.CloudStandIn;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the app's tests: a cloud stand-in per test that the app's address setting points
 * at, and waiting for the app's requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CloudStandIn cloud;
    protected XQApplication app;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start(0);
        app = XQApplication.getInstance();
        // init() must follow saveAddress, because the singleton service keeps the address it was
        // last built with; without it, calls would go to that earlier address.
        app.saveAddress(cloud.url());
        RetrofitServiceManager.getInstanse().init();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Runs the main looper (advancing its clock) until the condition holds, at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advancing the looper clock by 50 ms runs posted and delayed main-thread work, such
            // as UI updates from replies. The short sleep gives network threads time to move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the user through the app's own login call, as the login screen would. */
    protected void loginAs(String name, String password) {
        // The user is saved first without a token; the token is filled in once the server has
        // issued it.
        app.updateUserInfo(name, password, null, null, null);
        com.veldarel.qnex.mpv.presenter.LoginPresenter presenter =
                new com.veldarel.qnex.mpv.presenter.LoginPresenter(app, null);
        // The presenter has no view to report to, so success is detected through cloud.tokens,
        // which maps each issued token to its user name.
        presenter.startLogin(name, password, null, null, 4);
        waitFor(() -> cloud.tokens.containsValue(name));
        String token = null;
        // Scans for the token issued to this name; if several were issued, the last one iterated
        // wins.
        for (java.util.Map.Entry<String, String> e : cloud.tokens.entrySet()) {
            if (e.getValue().equals(name)) token = e.getKey();
        }
        app.updateUserInfo(name, password, token, null, null);
        app.setAccessToken(token);
        app.saveUserStyle(cloud.users.get(name).userStyle);
        app.saveIsManage(cloud.users.get(name).isManage);
    }

    /** The activity that the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Skips started intents that have no component, such as implicit ones, to reach the next
        // activity start.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() creates, starts and resumes the activity with the intent that was found.
        return controller.setup().get();
    }

    protected NavigationBarActivity main;

    protected NavigationBarActivity openMain() {
        Intent intent = new Intent(app, NavigationBarActivity.class)
                .putExtra("WebUrl", CommonFun.getUrl())
                .putExtra("AccessToken", app.getAccessToken());
        main = Robolectric.buildActivity(NavigationBarActivity.class, intent).setup().get();
        return main;
    }

    /** The user tab, once the user details (and the avatar, when there is one) have arrived. */
    protected void openUserTab(String name, String password) {
        loginAs(name, password);
        openMain();
        waitFor(() -> app.getUserDetail() != null && (app.getUserDetail().getUserHead() == null
                || app.getUserDetail().getUserHead().endsWith("userHead.jpg")));
        tab(R.id.linearUser);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void tab(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected WebView web(int id) {
        return main.findViewById(id);
    }

    protected static String url(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    protected Object bridge(int webViewId) {
        // Returns the JavaScript interface that was added to that web view under the name
        // NexWebView, so tests can call the bridge directly.
        return shadowOf(web(webViewId)).getJavascriptInterface("NexWebView");
    }
}
