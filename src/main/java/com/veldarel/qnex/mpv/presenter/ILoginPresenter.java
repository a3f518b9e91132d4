package com.veldarel.qnex.mpv.presenter;

/**
 * Login flow: verify code URL, login, token verification, login info and logout.
 */
public interface ILoginPresenter {


    void requestVerifyCodeURL();

    void startLogin(String userName, String password,String ticket,String rand, int cType);

    void verifyLoginData(String accessToken);

    void login(String userName, String password,String ticket,String rand, int cType);

    void getLoginInfo(String accessToken);

    void logout(String accessToken);
}
