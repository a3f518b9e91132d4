/*
 * A page's lifecycle drives its shared state. onAttach fills mActivity and, if the host listens,
 * sendMessage. onStart registers the connectivity receiver on that activity and onStop removes it,
 * so the two must stay paired. The receiver ignores the replayed sticky broadcast and reports the
 * state read afresh through NetworkUtil. Back presses arrive from BackHandlerHelper through the
 * two abstract back methods.
 */
package com.veldarel.appbase.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.veldarel.appbase.facade.SendMessageCommunitor;
import com.veldarel.common.NetworkUtil;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's pages: the hosting activity as mActivity and, when it listens, as
 * sendMessage; a main-thread handler; connectivity changes while started reach onNetworkChange.
 * Back goes to onBackPressed, then onBackPressedEx (see BackHandlerHelper).
 */
public abstract class BaseSupportFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    protected FragmentActivity mActivity;
    /**
     * Stays null when the host activity does not implement SendMessageCommunitor, so callers must
     * check it first.
     */
    protected SendMessageCommunitor sendMessage;

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseSupportFragment.this.handleMessage(msg);
        }
    };

    /**
     * CONNECTIVITY_ACTION is sticky, so registering delivers the last broadcast at once;
     * isInitialStickyBroadcast filters out that replay, so onNetworkChange fires only for changes
     * made while started. The flag passed is the state queried again, not read from the intent.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast()) {
                onNetworkChange(isNetworkConnected());
            }
        }
    };

    protected abstract void handleMessage(Message msg);

    protected abstract void onNetworkChange(boolean isNetworkConnected);

    /**
     * Asked first by BackHandlerHelper; return true to consume the press.
     */
    public abstract boolean onBackPressed();

    /**
     * Asked only when onBackPressed returned false; true consumes the press, while false lets
     * pages lower down, then the back stack, take it.
     */
    public abstract boolean onBackPressedEx();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onStart, onStop and isNetworkConnected all use mActivity, so they rely on this having
        // run.
        mActivity = getActivity();
        if (context instanceof SendMessageCommunitor) {
            sendMessage = (SendMessageCommunitor) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered on the activity, not the fragment, so onStop must unregister
        // it from the same activity; Android throws IllegalArgumentException for a receiver that
        // is not registered.
        mActivity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        mActivity.unregisterReceiver(networkReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops queued messages so handleMessage does not run on a destroyed page.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isNetworkConnected() {
        // Depends on mActivity, which is null before onAttach.
        return NetworkUtil.isNetworkConnected(mActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
