/*
 * Subclasses get three things from this base. The saved language is applied in onCreate. Work sent
 * to mHandler from any thread runs in their handleMessage on the main thread. The outcome of a
 * permission request reaches onPermissionsGranted or onPermissionsDenied, which they override.
 */
package com.veldarel.appbase.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.veldarel.multlang.MultiLanguageUtil;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: shown in the saved language, with a main-thread handler whose
 * messages reach handleMessage, and permission results handed to EasyPermissions.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * The anonymous handler holds a reference to this activity, so pending messages keep it
     * reachable until onDestroy clears them.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragmentActivity.this.handleMessage(msg);
        }
    };

    protected abstract void handleMessage(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so everything loaded during and after it resolves in
        // the saved language, including fragments restored there; passing false leaves the
        // application's own resources unchanged.
        Locale locale = MultiLanguageUtil.getAppLocale(this);
        MultiLanguageUtil.getInstance().updateLanguage(this, locale.getLanguage(), locale.getCountry(), false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and runnable, so none reaches handleMessage
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions splits the results into granted and denied lists and calls the two
        // callbacks below with the same requestCode.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty here; a subclass overrides it to act on the result.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
