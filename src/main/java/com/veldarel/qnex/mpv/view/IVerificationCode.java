/*
 * Callbacks for two request flows, fetching a verification code URL and verifying login data, each
 * reported through start, success, failure, error and completion steps.
 */
package com.veldarel.qnex.mpv.view;

public interface IVerificationCode {
    void onRequestVerifyCodeURLStart();

    <T> void onRequestVerifyCodeURLSuccess(T data);

    <T> void onRequestVerifyCodeURLFailed(T data);

    <E> void onRequestVerifyCodeURLError(E e);

    void onRequestVerifyCodeURLCompleted();

    void onVerifyLoginDataStart();

    <T> void onVerifyLoginDataSuccess(T data);

    <T> void onVerifyLoginDataFailed(T data);

    <E> void  onVerifyLoginDataError(E e);

    void onVerifyLoginDataCompleted();
}
