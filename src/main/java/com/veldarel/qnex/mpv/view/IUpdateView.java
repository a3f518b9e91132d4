/*
 * Callbacks reporting an update request's loading, success, failure, error, completion and missing
 * network.
 */
package com.veldarel.qnex.mpv.view;

public interface IUpdateView {
    <T> void onUpdateSuccess(T data);
    <T> void onUpdateFailed(T data);
    <E> void onUpdateError(E e);
    void onCompleted();
    void onNoInternet();
    void onLoading();
}
