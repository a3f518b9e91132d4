/*
 * Base presenter that holds its view weakly, groups Rx subscriptions so they can be cancelled
 * together, and keeps a cancel flag and a Handler on the main looper. Callers attach the view with
 * setView, register requests with addSubscription, then call unSubscribe and onDestroy on
 * teardown.
 */
package com.veldarel.qnex.network;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<T> implements IBasePresenter {

    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Weak so the presenter does not keep the view alive; getView can return null, so callers must
     * check it.
     */
    protected WeakReference<T> viewHost;
    protected long delay = 1000;
    protected boolean canceled = false;
    protected Handler mHandler;

    public BasePresenter(Context context) {
        // Bound to the context's main looper, so posted work runs on the UI thread.
        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    @Override
    public void unSubscribe() {
        // Does nothing when no subscriptions were added; after unsubscribing, a fresh composite
        // replaces the old one because an unsubscribed CompositeSubscription unsubscribes anything
        // added to it later.
        if (compositeSubscription.hasSubscriptions() && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
            compositeSubscription.clear();
            compositeSubscription = new CompositeSubscription();
        }
    }

    public void setView(T view) {
        if (viewHost != null) {
            viewHost.clear();//回收
        }
        // Any earlier reference is cleared first so only the newest view is held.
        this.viewHost = new WeakReference<>(view);//创建
    }

    public T getView() {
        if (viewHost != null)
            return viewHost.get();
        return null;
    }

    @Override
    public void onDestroy() {
        if (viewHost != null)
            viewHost.clear();//回收
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setCancel(boolean canceled) {
        this.canceled = canceled;
    }

}
