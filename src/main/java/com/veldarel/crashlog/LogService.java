package com.veldarel.crashlog;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志服务: while started, error logs and crash reports are appended to
 * <app files>/log/error.log; while stopped they are dropped.
 */
public class LogService {

    private static File logFile;

    public static synchronized void startServer(Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        dir.mkdirs();
        logFile = new File(dir, "error.log");
    }

    public static synchronized void stopServer(Context context) {
        logFile = null;
    }

    public static synchronized File getLogFile() {
        return logFile;
    }

    /**
     * Appends one timestamped entry when the service is started; returns whether it was written.
     */
    public static synchronized boolean write(String text) {
        if (logFile == null) {
            return false;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + text + "\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
