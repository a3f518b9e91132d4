/*
 * Callbacks that report a live streaming request's loading, success with a method tag, failure,
 * error, completion and missing network.
 */
package com.veldarel.qnex.mpv.view;

public interface ILiveStreamingView {
    <T> void onLiveStreamingSuccess(T data, String methodTag);
    <T> void onLiveStreamingFailed(T data);
    <E> void onLiveStreamingError(E e);
    void onCompleted();
    void onNoInternet();
    void onLoading();
}
