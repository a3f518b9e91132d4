/*
 * Declares the login-side requests: fetching a verify-code URL, verifying and submitting
 * credentials, reading login info and logging out.
 */
package com.veldarel.qnex.mpv.presenter;

public interface ILoginPresenter {


    void requestVerifyCodeURL();

    void startLogin(String userName, String password, String verCode, String verKeyCode, int deviceTypeCode);

    void verifyLoginData(String userName);

    void login(String userName, String password, String verCode, String verKeyCode, int deviceTypeCode);

    void getLoginInfo(String accessToken);

    void logout(String accessToken);
}
