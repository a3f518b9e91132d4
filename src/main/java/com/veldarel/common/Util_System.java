package com.veldarel.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;

/**
 * 系统工具
 */
public class Util_System {

    /**
     * A large or extra-large screen counts as a pad.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Whether some activity answers the intent.
     */
    public static boolean isCanResponse(Context context, Intent intent) {
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Whether the camera may be used.
     */
    public static boolean isPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
