/*
 * Login view callbacks for invalid user name or password, the login start, success, failure, error
 * and completion steps, and missing network, plus the inherited verification code callbacks.
 */
package com.veldarel.qnex.mpv.view;

public interface ILoginView extends IVerificationCode{

    void onInvalidLoginUserName();

    void onInvalidLoginPassword();

    void onLoginStart();

    <T> void onLoginSuccess(T data);

    <T> void onLoginFailed(T data);

    <E> void onLoginError(E e);

    void onLoginCompleted();

    void onNoInternet();
}
