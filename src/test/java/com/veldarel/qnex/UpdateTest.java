package com.veldarel.qnex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateTest extends AppTest {

    private Dialog updateDialogAfterStart() {
        // Resetting first means a non-null result can only be a dialog from this round.
        ShadowDialog.reset();
        loginAs("demo", "demo123");
        openMain();
        waitFor(() -> cloud.calls.contains("selectSoftAppInfo"));
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the app's pending replies arrive. */
    private static void settle() {
        // The condition turns true only 700 ms of real time later, so waitFor runs that long.
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void newerReleaseIsOfferedOnceADayAndDownloadedForTheInstaller() throws Exception {
        Dialog offer = updateDialogAfterStart();
        assertEquals(main.getString(R.string.dialogLastestVersionMsg),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Showing the offer records today's date, in yyyy-MM-dd form, as the update time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), app.getUpdateTime());

        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The progress closes at 100, and the installer intent views the package MIME type through
        // the app's own provider authority.
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.veldarel.qnex.provider", install.getData().getAuthority());
        File apk = new File(app.getExternalFilesDir("apk"), "update.apk");
        // The saved update.apk must hold exactly the bytes of release 1.
        assertArrayEquals(cloud.releases.get(1).bytes, Files.readAllBytes(apk.toPath()));

        ShadowDialog.reset();
        openMain();
        // Opening main again the same day repeats the check, as the second call shows, but offers
        // nothing.
        waitFor(() -> cloud.calls.stream().filter("selectSoftAppInfo"::equals).count() == 2);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadClosesTheProgressAndSaysSo() {
        cloud.setRelease(1, "2024-05-01", "/IQCloud/file/missing.apk");
        cloud.files.remove("/IQCloud/file/missing.apk");
        Dialog offer = updateDialogAfterStart();
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(main.getString(R.string.downloadFailed), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noOfferForAnOlderReleaseAnEmptyAddressAMissingTypeOrADeadServer() {
        cloud.setRelease(1, "2023-07-01", "/IQCloud/file/old.apk");
        // An older release date and an empty package address give no offer; no release at all
        // gives an error toast.
        assertNull(updateDialogAfterStart());
        cloud.setRelease(1, "2025-01-01", "");
        assertNull(updateDialogAfterStart());
        cloud.releases.clear();
        assertNull(updateDialogAfterStart());
        assertEquals(main.getString(R.string.failedInfo) + main.getString(R.string.parameterIsNull),
                toast());
        cloud.failing.add("selectSoftAppInfo");
        ShadowDialog.reset();
        openMain();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        // A failing server leaves neither dialog nor update time, and a reply with rtnCode 0 but
        // no release body shows nothing.
        assertFalse(app.getUpdateTime() != null);
        JsonObject noBody = new JsonObject();
        noBody.addProperty("rtnCode", 0);
        main.onUpdateSuccess(noBody);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
