package com.veldarel.iqlog;

import android.util.Log;

import com.veldarel.crashlog.LogService;

/**
 * Error log: to logcat, and to the log file while the log service runs.
 */
public class Logger {

    private static final String TAG = "IQ";

    public static void e(String msg) {
        Log.e(TAG, msg);
        LogService.write("E " + msg);
    }
}
