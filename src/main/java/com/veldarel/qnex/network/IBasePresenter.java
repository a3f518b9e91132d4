/*
 * Presenter lifecycle contract: add and cancel Rx subscriptions, release the view on destroy, and
 * read or set a cancel flag.
 */
package com.veldarel.qnex.network;

import rx.Subscription;

public interface IBasePresenter {
    /**
     * 取消订阅
     */
    void unSubscribe();

    /**
     * 添加订阅
     */
    void addSubscription(Subscription subscription);

    void onDestroy();

    boolean isCanceled();

    void setCancel(boolean cancel);
}
