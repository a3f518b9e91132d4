/*
 * Must run on a worker thread: run() blocks on the HTTP download and sends every dialog change to
 * the UI thread through runOnUiThread. The package is written to apk/update.apk under the app's
 * external files folder, or under its internal files when external storage is unavailable,
 * replacing any earlier download. Any exception, including a status other than 200, takes the
 * failure path, and the connection is closed in finally in every case.
 */
package com.veldarel.qnex.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.veldarel.qnex.R;
import com.veldarel.qnex.utils.CommonFun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.drakeet.support.toast.ToastCompat;

/**
 * 下载安装包: downloads packAddr (a relative address is taken against the server address) into
 * the app's files, moving the progress dialog as the bytes arrive, then closes the dialog and
 * hands the package to the installer. A failed download closes the dialog and says so.
 */
public class DownloadApk implements Runnable {

    private final Activity activity;
    private final Context context;
    private final String packAddr;
    private final ProgressDialog progressDialog;

    public DownloadApk(Activity activity, Context context, String packAddr, ProgressDialog progressDialog) {
        this.activity = activity;
        this.context = context;
        this.packAddr = packAddr;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getDownloadUrl()).openConnection();
            // Allows 10 s to connect and 30 s between reads; either timeout throws into the
            // failure path.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // Is -1 when the server sends no length; progress then stays at 0 until the final 100.
            final int total = conn.getContentLength();
            File dir = context.getExternalFilesDir("apk");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "apk");
            }
            dir.mkdirs();
            final File apk = new File(dir, "update.apk");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The long multiplication keeps done*100 from overflowing int on packages over
                    // about 21 MB. For example, 5,000,000 bytes of 20,000,000 gives 25.
                    final int percent = total > 0 ? (int) (done * 100L / total) : 0;
                    // percent is a new final local on each pass, so each posted update shows the
                    // value from its own read.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(percent);
                        }
                    });
                }
            }
            // This runs only after the try-with-resources has closed the streams, so the installer
            // receives the complete file.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                    install(apk);
                }
            });
        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    ToastCompat.makeText(context, context.getString(R.string.downloadFailed), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String getDownloadUrl() {
        if (packAddr.startsWith("http://") || packAddr.startsWith("https://")) {
            return packAddr;
        }
        String base = CommonFun.getUrl();
        if (base.endsWith("/") && packAddr.startsWith("/")) {
            return base + packAddr.substring(1);
        }
        return base.endsWith("/") || packAddr.startsWith("/") ? base + packAddr : base + "/" + packAddr;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(apk);
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
