/*
 * Callbacks through which account request loading, tagged success, failure, errors, missing
 * network and password error codes reach a view.
 */
package com.veldarel.qnex.mpv.view;

public interface IAccountView {
    <T> void onAccountSuccess(T data, String tag);

    <T> void onAccountFailed(T data);

    <E> void onAccountError(E e);

    void onCompleted();

    void onNoInternet();

    void onLoading();

    void onPasswordError(Integer errorCode);
}
