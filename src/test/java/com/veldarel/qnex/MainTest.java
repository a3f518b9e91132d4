/*
 * Robolectric tests of the main screen after login, which has four tabs, each backed by a fragment
 * that holds a WebView. They check that each tab loads its page once, with the access token and
 * settings in the query, and that fragments are reused. They also check that JavaScript bridge
 * calls hide or show the bottom bar and refresh the equipment count. Further cases cover an
 * expired token re-logging in or falling back to the login screen, losing the network, and the
 * back key. The helpers login, the main activity and the cloud object come from AppTest and are
 * shared by every test.
 */
package com.veldarel.qnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldarel.qnex.activity.LoginActivity;
import com.veldarel.qnex.activity.NavigationBarActivity;
import com.veldarel.qnex.fragment.BroadcastFragment;
import com.veldarel.qnex.fragment.EquipmentFragment;
import com.veldarel.qnex.fragment.RepairsFragment;
import com.veldarel.qnex.fragment.SchedulerFragment;
import com.veldarel.qnex.utils.CommonFun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

public class MainTest extends AppTest {

    @Test
    public void tabsLoadTheirPagesOnceAndKeepThem() {
        loginAs("demo", "demo123");
        openMain();
        // The query is built from the token issued by loginAs, so it must be read after login. The
        // equipment, broadcast and repairs URLs must match it exactly; the scheduler URL is
        // checked only by prefix.
        String query = "?token=" + app.getAccessToken() + "&loginType=4&languageType=enUS&userStyle=1&isManage=1";
        assertEquals(cloud.url() + "/IQControlApp/devices/" + query, url(web(R.id.wbvEquipment)));
        assertTrue(((TextView) main.findViewById(R.id.textEquipment)).isSelected());

        tab(R.id.linearBroadcast);
        assertEquals(cloud.url() + "/IQControlApp/broadcast/" + query, url(web(R.id.wbvBroadcast)));
        assertTrue(((TextView) main.findViewById(R.id.textBroadcast)).isSelected());
        assertFalse(((TextView) main.findViewById(R.id.textEquipment)).isSelected());
        tab(R.id.linearScheduler);
        assertTrue(url(web(R.id.wbvScheduler)).startsWith(cloud.url() + "/IQControlApp/scheduler/?token="));
        tab(R.id.linearRepairs);
        assertEquals(cloud.url() + "/IQControlApp/repairLog/" + query, url(web(R.id.wbvRepairs)));

        // Index 1 in the fragment manager holds the broadcast fragment. Re-selecting its tab must
        // return the same object, and the page receives the count callback instead of a fresh
        // load.
        BroadcastFragment broadcast = (BroadcastFragment) main.getSupportFragmentManager().getFragments().get(1);
        tab(R.id.linearBroadcast);
        assertSame(broadcast, main.getSupportFragmentManager().getFragments().get(1));
        assertEquals("JavaScript:selectEquipmentInfoNumCallBack()", url(web(R.id.wbvBroadcast)));
        // After every tab has been opened and broadcast reopened, four fragments (5 - 1) remain,
        // so reopening a tab adds no duplicate.
        assertEquals(5 - 1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void userDetailsAreSavedAndTheAvatarDownloaded() {
        loginAs("demo", "demo123");
        openMain();
        // The avatar arrives asynchronously. Polling waits until the user detail exists and its
        // head path names the saved userHead.jpg, which must then be a real file.
        waitFor(() -> app.getUserDetail() != null && app.getUserDetail().getUserHead().endsWith("userHead.jpg"));
        assertEquals("Dana Demo", app.getUserDetail().getRealName());
        assertEquals("dana@school.example", app.getUserDetail().getEmail());
        assertTrue(new File(app.getUserDetail().getUserHead()).isFile());
    }

    @Test
    public void bridgeHidesAndShowsTheBarAndRefreshesTheCount() throws Exception {
        loginAs("demo", "demo123");
        openMain();
        // The package manager is made to report a home launcher and a receiver of
        // BADGE_COUNT_UPDATE. Later, after the bottom bar reappears, a broadcast carrying
        // badge_count 7, taken from cloud.equipmentInfoNum, is awaited.
        ComponentName home = new ComponentName("launcher.example", "launcher.example.Home");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        ComponentName badge = new ComponentName("launcher.example", "launcher.example.Badge");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badge);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badge,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        cloud.equipmentInfoNum = 7;
        EquipmentFragment.JsInteration equipment = (EquipmentFragment.JsInteration) bridge(R.id.wbvEquipment);
        equipment.hideBottomBar();
        assertEquals(View.GONE, main.findViewById(R.id.cstlBottomBar).getVisibility());
        // Recorded calls are dropped so that anything found afterwards was caused by
        // appearBottomBar.
        cloud.calls.clear();
        equipment.appearBottomBar();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cstlBottomBar).getVisibility());
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> i.getIntExtra("badge_count", -1) == 7));

        // zhTW is saved before the refresh, and the rebuilt URL must carry languageType=ft. The
        // saved language is therefore read and mapped when refreshWebPage rebuilds the URL, and
        // its first argument becomes repairLogTabActive=2.
        app.saveLanguageType("zhTW");
        equipment.refreshWebPage("2", "1");
        idle();
        assertTrue(url(web(R.id.wbvEquipment)).endsWith("&userStyle=1&isManage=1&repairLogTabActive=2"));
        assertTrue(url(web(R.id.wbvEquipment)).contains("&languageType=ft&"));
        // Run from a separate thread as a page would, the count update does not change the URL at
        // once. It appears only after the main looper is idled, so the bridge hands the load to
        // the main thread.
        fromPage(equipment::updateEquipmentInfoNum);
        assertNotEquals(COUNT_CALLBACK, url(web(R.id.wbvEquipment)));
        idle();
        assertEquals(COUNT_CALLBACK, url(web(R.id.wbvEquipment)));

        // The answer comes back through evaluateJavascript as selectEquipmentInfoCallBack(...)
        // with the device name. It is polled because it is not immediate.
        equipment.selectEquipmentInfo("PJ-0001");
        waitFor(() -> shadowOf(web(R.id.wbvEquipment)).getLastEvaluatedJavascript() != null);
        String script = shadowOf(web(R.id.wbvEquipment)).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("selectEquipmentInfoCallBack(") && script.contains("Projector 101"));

        tab(R.id.linearRepairs);
        cloud.calls.clear();
        ((RepairsFragment.JsInteration) bridge(R.id.wbvRepairs)).appearBottomBar();
        waitFor(() -> cloud.calls.contains("selectEquipmentInfoNum"));
        tab(R.id.linearScheduler);
        ((SchedulerFragment.JsInteration) bridge(R.id.wbvScheduler)).hideBottomBar();
        assertEquals(View.GONE, main.findViewById(R.id.cstlBottomBar).getVisibility());

        tab(R.id.linearBroadcast);
        // Each remaining bridge's count update is run from a page thread. None of the three pages
        // shows the callback until idle(), after which all three do.
        fromPage(((BroadcastFragment.JsInteration) bridge(R.id.wbvBroadcast))::updateEquipmentInfoNum);
        fromPage(((SchedulerFragment.JsInteration) bridge(R.id.wbvScheduler))::updateEquipmentInfoNum);
        fromPage(((RepairsFragment.JsInteration) bridge(R.id.wbvRepairs))::updateEquipmentInfoNum);
        int[] pages = {R.id.wbvBroadcast, R.id.wbvScheduler, R.id.wbvRepairs};
        for (int page : pages) {
            assertNotEquals(COUNT_CALLBACK, url(web(page)));
        }
        idle();
        for (int page : pages) {
            assertEquals(COUNT_CALLBACK, url(web(page)));
        }
    }

    /**
     * The URL a page is expected to show once a count refresh has reached it.
     */
    private static final String COUNT_CALLBACK = "JavaScript:selectEquipmentInfoNumCallBack()";

    /** Runs a bridge call as the page does, on a thread of its own. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // join() waits only for the bridge method itself. Anything it posts to the main thread
        // still waits for idle(), which is what the count assertions rely on.
        Thread bridgeThread = new Thread(call);
        bridgeThread.start();
        bridgeThread.join();
    }

    @Test
    public void offlineCodeLogsInAgainOrOpensTheLoginScreen() {
        loginAs("demo", "demo123");
        // Clearing cloud's tokens makes the token from loginAs unknown. Opening main then ends
        // that activity and starts a new NavigationBarActivity, which next() returns.
        cloud.tokens.clear();
        openMain();
        waitFor(() -> main.isFinishing());
        main = next(main, NavigationBarActivity.class);
        String oldToken = app.getAccessToken();
        // The same happens through a bridge call. The relaunch must come with a token different
        // from the old one and known to cloud.
        cloud.tokens.clear();
        tab(R.id.linearRepairs);
        ((RepairsFragment.JsInteration) bridge(R.id.wbvRepairs)).appearBottomBar();
        waitFor(() -> main.isFinishing());
        NavigationBarActivity again = next(main, NavigationBarActivity.class);
        assertNotEquals(oldToken, app.getAccessToken());
        assertTrue(cloud.tokens.containsKey(app.getAccessToken()));

        main = again;
        // With login failing, skipToLogin shows the HTTP 500 toast and keeps the screen. Once the
        // saved login info is cleared, it finishes main and opens LoginActivity instead.
        cloud.failing.add("login");
        ((EquipmentFragment.JsInteration) bridge(R.id.wbvEquipment)).skipToLogin();
        waitFor(() -> main.getString(R.string.httpError, 500).equals(toast()));
        assertFalse(main.isFinishing());
        cloud.failing.clear();
        app.clearLoginInfo();
        ((EquipmentFragment.JsInteration) bridge(R.id.wbvEquipment)).skipToLogin();
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }

    @Test
    public void noNetworkShowsTheErrorPanelAndReloadBringsThePageBack() {
        loginAs("demo", "demo123");
        openMain();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network is installed and the connectivity broadcast sent. The
        // equipment tab then swaps its WebView for the error panel and shows the
        // needConnectInternet toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.reEquipmentInternetError).getVisibility());
        assertEquals(View.GONE, web(R.id.wbvEquipment).getVisibility());
        assertEquals(main.getString(R.string.needConnectInternet), toast());

        // The connected network is restored before the reload click. The click must hide the panel
        // and show the page again without any looper idle.
        shadowOf(cm).setActiveNetworkInfo(connected);
        main.findViewById(R.id.textEquipmentReload).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.reEquipmentInternetError).getVisibility());
        assertEquals(View.VISIBLE, web(R.id.wbvEquipment).getVisibility());
    }

    @Test
    public void backGoesToThePageFirstThenTwoBacksLeave() {
        loginAs("demo", "demo123");
        openMain();
        WebView page = web(R.id.wbvEquipment);
        // Two history entries make the WebView able to go back. The first back press therefore
        // calls goBack once instead of acting on the activity.
        shadowOf(page).pushEntryToHistory(url(page));
        shadowOf(page).pushEntryToHistory(cloud.url() + "/IQControlApp/editDevices/");
        main.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // With no history step used up in the shadow, later presses first call onBackCallBack in
        // the page, then show the press-again toast, and only the fourth press finishes main.
        main.onBackPressed();
        assertEquals("JavaScript:onBackCallBack()", url(page));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals(main.getString(R.string.pressagainandexit), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
