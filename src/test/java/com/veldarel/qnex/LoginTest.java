/*
 * Drives LoginActivity and WelcomeActivity against the cloud server each test starts. It covers
 * input checks and the privacy box, a good login and the automatic login that follows, the
 * verification-code path after a wrong password, server and network failures, the server-address
 * panel, the language switch and the back key. Each test builds its own screen. click idles the
 * main looper so a click's immediate effects are visible before asserting, while server replies
 * are awaited with waitFor.
 */
package com.veldarel.qnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldarel.qnex.activity.LoginActivity;
import com.veldarel.qnex.activity.NavigationBarActivity;
import com.veldarel.qnex.activity.WelcomeActivity;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.fragment.PrivacyPolicyFragment;
import com.veldarel.qnex.mpv.presenter.LoginPresenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private LoginActivity login;

    private LoginActivity openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        idle();
    }

    private void type(String name, String password) {
        ((EditText) login.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
    }

    @Test
    public void loginRefusesEmptyOrIllFormedInputAndNeedsThePrivacyBox() {
        openLogin();
        Button button = login.findViewById(R.id.btnLogin);
        // Login stays disabled until the privacy box is ticked, and tapping the box again unticks
        // it.
        assertFalse(button.isEnabled());
        click(R.id.btnPriPol);
        assertTrue(button.isEnabled());

        // Each of these toasts is read right after idle() with no waiting, so these checks need no
        // server round trip. They run in order: a blank name, a name containing a space, then a
        // blank password, each with its own message.
        type(" ", "x");
        click(R.id.btnLogin);
        assertEquals(login.getString(R.string.enterUsernameAndPassword), toast());
        type("de mo", "x");
        click(R.id.btnLogin);
        assertEquals(login.getString(R.string.userNameIsError), toast());
        type("demo", " ");
        click(R.id.btnLogin);
        assertEquals(login.getString(R.string.passWord), toast());

        click(R.id.btnPriPol);
        assertFalse(button.isEnabled());

        // Granting every permission the app needs does not carry the tick over: a new login screen
        // starts with the button disabled again.
        shadowOf(app).grantPermissions(XQApplication.allPermissionAppNeed);
        assertFalse(((Button) openLogin().findViewById(R.id.btnLogin)).isEnabled());
    }

    @Test
    public void goodLoginSavesTheUserOpensTheMainScreenAndTheNextStartLogsInBySelf() {
        openLogin();
        click(R.id.btnPriPol);
        type("demo", "demo123");
        click(R.id.btnLogin);
        // Finishing the login screen marks success, and next() then checks that it opened the main
        // screen.
        waitFor(() -> login.isFinishing());
        next(login, NavigationBarActivity.class);
        assertEquals("demo", app.getUserList().get(0).getName());
        assertEquals("demo123", app.getUserList().get(0).getPassword());
        // The saved token must be one the server issued, and the demo user's style and isManage
        // are both 1 on the server.
        assertTrue(cloud.tokens.containsKey(app.getAccessToken()));
        assertEquals(Integer.valueOf(1), app.getUserStyle());
        assertEquals(Integer.valueOf(1), app.getIsManage());

        // A new splash screen with the saved user logs in without any input and goes straight to
        // the main screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> welcome.isFinishing());
        next(welcome, NavigationBarActivity.class);
    }

    @Test
    public void splashFallsBackToLoginWhenTheSavedUserFails() {
        // A saved wrong password makes the automatic login fail, so the splash screen opens the
        // login screen instead.
        app.updateUserInfo("demo", "wrong", null, null, null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> welcome.isFinishing());
        next(welcome, LoginActivity.class);
    }

    @Test
    public void wrongPasswordAsksForAVerificationCodeThatTheNextLoginSends() {
        openLogin();
        click(R.id.btnPriPol);
        type("demo", "wrong");
        click(R.id.btnLogin);
        // A wrong password shows the code field, toasts LOGIN_ERROR_CODE1000 and calls
        // verifyLoginData. The test then takes the first code the server issued.
        waitFor(() -> login.findViewById(R.id.rltVerificationCodeInputRoot).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.LOGIN_ERROR_CODE1000), toast());
        assertTrue(cloud.calls.contains("verifyLoginData"));
        String key = cloud.verifyCodes.keySet().iterator().next();

        type("demo", "demo123");
        ((EditText) login.findViewById(R.id.edtInputVerificationCode)).setText("x" + cloud.verifyCodes.get(key));
        click(R.id.btnLogin);
        waitFor(() -> login.getString(R.string.LOGIN_ERROR_CODE1004).equals(toast()));

        ((EditText) login.findViewById(R.id.edtInputVerificationCode)).setText(cloud.verifyCodes.get(key));
        click(R.id.btnLogin);
        waitFor(() -> login.isFinishing());
        next(login, NavigationBarActivity.class);
    }

    @Test
    public void failuresShowTheServersMessageOrAskForVerification() {
        openLogin();
        click(R.id.btnPriPol);
        type("nobody", "x");
        click(R.id.btnLogin);
        waitFor(() -> toast() != null);
        // For an unknown user, the toast carries the server's own message text.
        assertEquals(login.getString(R.string.loginFailedWithMsg, "The user does not exist."), toast());

        // A user with style 2 has valid credentials, but the app refuses it and stays on the login
        // screen.
        cloud.addUser("admin", "admin123", 2, 1);
        type("admin", "admin123");
        click(R.id.btnLogin);
        waitFor(() -> login.getString(R.string.notSupportLogin).equals(toast()));
        assertFalse(login.isFinishing());

        // calls is cleared so the wait sees only this attempt. A login failing with HTTP 500 still
        // leads to verifyLoginData, and the toast includes the status.
        cloud.failing.add("login");
        cloud.calls.clear();
        click(R.id.btnLogin);
        waitFor(() -> cloud.calls.contains("verifyLoginData"));
        assertEquals(login.getString(R.string.httpError, 500), toast());
        assertFalse(login.isFinishing());

        // Resetting toasts keeps the earlier, identical HTTP 500 toast from satisfying the next
        // wait.
        ShadowToast.reset();
        cloud.failing.add("getLoginInfo");
        new LoginPresenter(app, login).getLoginInfo(app.getAccessToken());
        waitFor(() -> login.getString(R.string.httpError, 500).equals(toast()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refusal toast appears at once, without waiting for a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.btnLogin);
        assertEquals(login.getString(R.string.needConnectInternet), toast());
    }

    @Test
    public void addressPanelChecksSavesAndResetsTheServerAddress() {
        openLogin();
        click(R.id.ivAddress);
        assertEquals(View.VISIBLE, login.findViewById(R.id.llAddress).getVisibility());
        TextView address = login.findViewById(R.id.tvAddress);
        // An ill-formed address is refused: the panel stays open and the saved address is
        // unchanged.
        address.setText("abc");
        click(R.id.btnAddress);
        assertEquals(View.VISIBLE, login.findViewById(R.id.llAddress).getVisibility());
        assertEquals(cloud.url(), app.getAddress());

        // A blank address clears the saved one and closes the panel.
        address.setText(" ");
        click(R.id.btnAddress);
        assertNull(app.getAddress());
        assertEquals(View.GONE, login.findViewById(R.id.llAddress).getVisibility());

        click(R.id.ivAddress);
        // Saving the server's address again makes login work, as the screen finishing shows.
        address.setText(cloud.url());
        click(R.id.btnAddress);
        assertEquals(cloud.url(), app.getAddress());
        click(R.id.btnPriPol);
        type("demo", "demo123");
        click(R.id.btnLogin);
        waitFor(() -> login.isFinishing());

        openLogin();
        click(R.id.ivAddress);
        // Back closes an open address panel and shows the login form, rather than leaving the
        // screen.
        login.onBackPressed();
        assertEquals(View.GONE, login.findViewById(R.id.llAddress).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rlLogin).getVisibility());
    }

    @Test
    public void languagePopUpRestartsTheLoginScreenInChinese() {
        openLogin();
        click(R.id.lnrLangSetting);
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        // Choosing simplified Chinese saves zhCN and restarts the login screen, whose button and
        // language label then show Chinese text.
        sheet.findViewById(R.id.simplechinese).performClick();
        assertEquals("zhCN", app.getLanguageType());
        LoginActivity chinese = next(login, LoginActivity.class);
        assertEquals("登录", ((Button) chinese.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("简体中文", ((TextView) chinese.findViewById(R.id.txtvLanguage)).getText().toString());
    }

    @Test
    public void eyeTogglesThePasswordAndBackClosesPagesThenLeavesOnTheSecondPress() {
        openLogin();
        EditText password = login.findViewById(R.id.edtPassword);
        // Each tap on the eye switches the password between plain and masked text.
        click(R.id.rltPasswordVisibleRoot);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.rltPasswordVisibleRoot);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(R.id.rePriPol);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PrivacyPolicyFragment);
        // Back first pops the privacy-policy fragment, and idle() lets the pop complete before the
        // check.
        login.onBackPressed();
        idle();
        assertNull(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        // With nothing left to close, the first back only toasts a hint and the second finishes
        // the screen.
        login.onBackPressed();
        assertEquals(login.getString(R.string.pressagainandexit), toast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
