/*
 * Maps a throwable to an error Observable: logs its stack trace under this class's simple name,
 * then emits the exception that ExceptionEngine.handleException produces from it.
 */
package com.veldarel.qnex.network.ResultFunc;

import android.util.Log;

import com.veldarel.qnex.network.ExceptionEngine;

import rx.Observable;
import rx.functions.Func1;

public class HttpResultFunc<T> implements Func1<Throwable, Observable<T>> {
    @Override
    public Observable<T> call(Throwable throwable) {
        Log.e(getClass().getSimpleName(), Log.getStackTraceString(throwable));
        return Observable.error(ExceptionEngine.handleException(throwable));
    }
}
