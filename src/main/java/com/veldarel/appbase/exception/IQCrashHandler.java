package com.veldarel.appbase.exception;

import android.content.Context;
import android.util.Log;

import com.veldarel.crashlog.LogService;

/**
 * 全局异常捕获: installs itself as the default uncaught-exception handler, writes the crash to
 * the log service, tells the CallBack, then hands the exception to the handler it replaced.
 */
public class IQCrashHandler implements Thread.UncaughtExceptionHandler {

    public interface CallBack {
        void onUncaughtException(Throwable e);
    }

    private static final IQCrashHandler instance = new IQCrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private CallBack callBack;

    private IQCrashHandler() {
    }

    public static IQCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, CallBack callBack) {
        this.callBack = callBack;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        LogService.write("CRASH in " + thread.getName() + "\n" + Log.getStackTraceString(e));
        if (callBack != null) {
            callBack.onUncaughtException(e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
