/*
 * Callbacks that report a repairs request's loading, tagged success, failure, error, completion
 * and missing network.
 */
package com.veldarel.qnex.mpv.view;

public interface IRepairsView {
    <T> void onRepairsSuccess(T data, String tag);
    <T> void onRepairsFailed(T data);
    <E> void onRepairsError(E e);
    void onCompleted();
    void onNoInternet();
    void onLoading();
}
