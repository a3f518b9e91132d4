package com.veldarel.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class AppUtils {

    /**
     * The app's versionCode, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
