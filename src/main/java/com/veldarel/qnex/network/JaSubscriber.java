/*
 * Rx subscriber base that passes every onError throwable to onJAError as an ApiException, wrapping
 * any throwable that is not already one.
 */
package com.veldarel.qnex.network;

import com.veldarel.qnex.network.exception.ApiException;

import rx.Subscriber;

public abstract class JaSubscriber<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            onJAError((ApiException) e);
        } else {
            onJAError(new ApiException(e));
        }

    }

    protected abstract void onJAError(ApiException e);

}
