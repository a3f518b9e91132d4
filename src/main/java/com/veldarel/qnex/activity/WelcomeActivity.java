/*
 * Splash screen that tries an automatic login with the first saved user, then moves on to either
 * the home screen or the login screen. onCreate copies the stored credentials into fields and
 * calls LoginPresenter.login; if no user is saved, it opens LoginActivity after 3 seconds. The
 * presenter reports back through the ILoginView callbacks. onLoginSuccess saves the new access
 * token and opens NavigationBarActivity, while onLoginFailed, onLoginError and onNoInternet post
 * enterLoginPage. Both destinations finish this activity, so back does not return to it.
 */
package com.veldarel.qnex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.veldarel.appbase.app.BaseFragmentActivity;
import com.veldarel.qnex.R;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.data.UserInfo;
import com.veldarel.qnex.mpv.presenter.LoginPresenter;
import com.veldarel.qnex.mpv.view.ILoginView;
import com.veldarel.qnex.network.bean.respone.login.JsonBody;
import com.veldarel.qnex.network.bean.respone.login.LoginResponeBean;
import com.veldarel.qnex.network.exception.ApiException;
import com.veldarel.qnex.utils.CommonFun;
import com.veldarel.qnex.utils.DeviceType;

import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class WelcomeActivity extends BaseFragmentActivity implements ILoginView {

    LoginPresenter presenter;
    /**
     * Credentials are kept so that onLoginSuccess can rewrite the stored user together with the
     * new token.
     */
    private String userName;          //用户名
    private String password;          //密码
    private String verifyCode;      //验证码
    private String verKeyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("WelcomeActivity.onCreate():   ");
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#FF226FAD"));
        }
        // The presenter calls back into this activity through ILoginView and is released in
        // onDestroy.
        presenter = new LoginPresenter(getApplicationContext(), this);

        List<UserInfo> userList = XQApplication.getInstance().getUserList();
        // Only the first saved user is tried; a null or empty list opens the login page after 3000
        // ms through mHandler.
        if (userList != null && userList.size() > 0) {
            UserInfo userInfo = userList.get(0);
            userName = userInfo.getName();
            password = userInfo.getPassword();
            verifyCode = userInfo.getVerifyCode();
            verKeyCode = userInfo.getVerifyKeyCode();
            System.out.println("login():   " + userList.size());

            presenter.login(userInfo.getName(), userInfo.getPassword(), userInfo.getVerifyCode(), userInfo.getVerifyKeyCode(), DeviceType.PHONE_ANDROID.getType());
        }
        else {
            mHandler.postDelayed(enterLoginPage, 3000);
        }
    }

    @Override
    public <T> void onLoginSuccess(T data) {
        // If data is not a LoginResponeBean or lacks a message body, nothing navigates and the
        // splash screen remains.
        if (data != null && data instanceof LoginResponeBean) {
            LoginResponeBean bean = (LoginResponeBean) data;
            JsonBody jsonBody = bean.getJsonBody();
            if (jsonBody != null && jsonBody.getMsgBody() != null) {
                String strAccessToken = jsonBody.getMsgBody().getAccessToken();
                //保存用户信息
                XQApplication.getInstance().updateUserInfo(userName, password, strAccessToken, verifyCode, verKeyCode);
                XQApplication.getInstance().setAccessToken(strAccessToken);
                //进入主页面
                enterHomePage(strAccessToken);
            }
        }
    }

    @Override
    public <T> void onLoginFailed(T data) {
        // A delay of 0 runs enterLoginPage after this callback returns, so the toast below is
        // shown before the login screen opens.
        mHandler.postDelayed(enterLoginPage, 0);
        String strError = getString(R.string.loginFailed);

        // The do-while(false) lets break leave early, which keeps the generic loginFailed text for
        // null data, non-bean data or a missing body.
        do {
            if (data == null) {
                break;
            }

            if (data instanceof LoginResponeBean) {
                LoginResponeBean resultResponeBean = (LoginResponeBean) data;
                if (resultResponeBean.getJsonBody() == null) {
                    break;
                }
                strError = resultResponeBean.getJsonBody().getMsg();

                // A non-empty server message is inserted into loginFailedWithMsg. An empty message
                // with rtnCode 1000 or 1004 picks that code's text, and any other code gives
                // unknowError.
                if (!TextUtils.isEmpty(strError)) {
                    strError = String.format(getString(R.string.loginFailedWithMsg), strError);
                } else {
                    strError = getString(R.string.unknowError);
                    if (1000 == resultResponeBean.getJsonBody().getRtnCode()) {
                        strError = getString(R.string.LOGIN_ERROR_CODE1000);
                    } else if (1004 == resultResponeBean.getJsonBody().getRtnCode()) {
                        strError = getString(R.string.LOGIN_ERROR_CODE1004);

                    }
                }
            }
        } while (false);
        ToastCompat.makeText(this, strError, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void handleMessage(Message message) {

    }

    @Override
    public void onInvalidLoginUserName() {

    }

    @Override
    public void onInvalidLoginPassword() {

    }

    @Override
    public <E> void onLoginError(E error) {
        // On an error the login page opens right away, with no message to the user.
        mHandler.postDelayed(enterLoginPage, 0);
    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginCompleted() {

    }

    @Override
    public void onNoInternet() {
        // The 1000 ms delay lets the long toast appear before the switch to the login screen.
        mHandler.postDelayed(enterLoginPage, 1000);
        ToastCompat.makeText(this, getString(R.string.needConnectInternet), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVerifyLoginDataStart() {
    }

    @Override
    public <T> void onVerifyLoginDataSuccess(T data) {
    }

    @Override
    public <T> void onVerifyLoginDataFailed(T data) {
    }

    @Override
    public <E> void onVerifyLoginDataError(E data) {
        // This default is kept for null data or for types that are not exceptions; the error is
        // only logged and nothing navigates.
        String strErrorLog = "VerifyLoginDataError：发生错误";
        do {
            if (data == null) {
                break;
            }

            if (data instanceof ApiException) {
                ApiException e = (ApiException) data;
                strErrorLog = "verifyLoginDataError: code = " + e.getCode() + ", realCode = " + e.getRealCode() + ", message = " + e.getMessage();
            } else if (data instanceof Exception) {
                Exception e = (Exception) data;
                strErrorLog = "verifyLoginDataError: message = " + e.getMessage();
            }
        } while (false);

        Log.e(getClass().getSimpleName(), strErrorLog);
    }

    @Override
    public void onVerifyLoginDataCompleted() {

    }

    @Override
    public void onRequestVerifyCodeURLStart() {

    }

    @Override
    public <T> void onRequestVerifyCodeURLSuccess(T data) {

    }

    @Override
    public <T> void onRequestVerifyCodeURLFailed(T data) {

    }

    @Override
    public <E> void onRequestVerifyCodeURLError(E error) {

    }

    @Override
    public void onRequestVerifyCodeURLCompleted() {

    }

    /**
     * 进入主页
     */
    void enterHomePage(String strAccessToken) {
        // The home screen receives the web URL from CommonFun and the access token; finish removes
        // the splash from the back stack.
        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, NavigationBarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(NavigationBarActivity.WEBURL, CommonFun.getUrl());
        bundle.putString(NavigationBarActivity.ACCESSTOKEN, strAccessToken);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Shared by the 3000, 1000 and 0 ms posts; finishing makes the login screen replace the
     * splash.
     */
    Runnable enterLoginPage = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, LoginActivity.class);
            WelcomeActivity.this.startActivity(intent);
            WelcomeActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards a presenter that was never set, and clearing the field afterwards
        // drops the reference.
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
    }
}
