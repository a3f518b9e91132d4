/*
 * Offers the user an app update and starts the package download once they confirm.
 * loadNewVersionAlertDiaLog shows a two-button dialog whose update button calls downloadApk.
 * downloadApk shows a progress dialog and hands it to a DownloadApk task on a new thread, along
 * with the activity, context and package address kept from the constructor.
 */
package com.veldarel.qnex.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.veldarel.qnex.R;
import com.veldarel.qnex.dialog.IOSBaseDialog;

public class IQUpdate {

    private Activity activity;
    private Context context;
    private String packAddr = "";


    public IQUpdate(Activity activity, Context context, String packAddr) {
        this.activity = activity;
        this.context = context;
        this.packAddr = packAddr;
    }

    public void loadNewVersionAlertDiaLog() {
        new IOSBaseDialog(context).builder().setMsg(activity.getString(R.string.dialogVersionUpdateMsg))
                .setPositiveButton(activity.getString(R.string.update), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadApk();
                    }
                }).setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    public void downloadApk() {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside taps do not close this dialog, so only code holding it can
        // dismiss it; the dialog is passed to DownloadApk below.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new DownloadApk(activity, context, packAddr, progressDialog)).start();
    }

}
