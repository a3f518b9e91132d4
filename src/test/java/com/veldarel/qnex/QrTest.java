/*
 * Robolectric tests of the QR scanner and of the scan flows started from the equipment and repairs
 * pages. scan() drives the flow. A bridge call starts QRCodeScannerActivity, optionally picks the
 * scan type, and feeds in a code. The activity result is then handed back to main, and the
 * resulting page load, JavaScript callback or dialog is checked. Codes are matched against cloud's
 * known devices (PJ-0001, TV-0002), an unknown one (NEW-9, NEW-7) and OLD-0003. The outcome also
 * depends on whether the demo or the teacher account is logged in.
 */
package com.veldarel.qnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.veldarel.qnex.activity.QRCodeScannerActivity;
import com.veldarel.qnex.fragment.EquipmentFragment;
import com.veldarel.qnex.fragment.RepairsFragment;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

public class QrTest extends AppTest {

    /**
     * Runs before every test and empties cloud's release list.
     */
    @Before
    public void noUpdateOffered() {
        cloud.releases.clear();
    }

    /**
     * Builds the scanner directly with the given QRCODESCANNERCODE extra, bypassing any bridge
     * call.
     */
    private QRCodeScannerActivity scanner(String code) {
        Intent intent = new Intent(app, QRCodeScannerActivity.class).putExtra("QRCODESCANNERCODE", code);
        return Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().get();
    }

    /** The bridge call opens the scanner; the user picks the type and scans ident. */
    private void scan(Runnable bridgeCall, Integer tabId, String ident) {
        // Dialogs are reset so that dialogMessage() sees only this scan's dialog. The camera is
        // granted so the bridge starts the scanner at once.
        ShadowDialog.reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        bridgeCall.run();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeScannerActivity.class.getName(), request.getComponent().getClassName());
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, request).setup().get();
        // A null tabId keeps the scanner's preselected type. Otherwise the tab is clicked to
        // switch type before scanning.
        if (tabId != null) {
            scanner.findViewById(tabId).performClick();
            idle();
        }
        scanner.onScanQRCodeSuccess(ident);
        idle();
        // The scanner's result code and intent are delivered to main as the answer to the captured
        // request.
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private String dialogMessage() {
        // Waits for a dialog that is actually showing before reading its message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private EquipmentFragment.JsInteration equipmentBridge() {
        return (EquipmentFragment.JsInteration) bridge(R.id.wbvEquipment);
    }

    private RepairsFragment.JsInteration repairsBridge() {
        return (RepairsFragment.JsInteration) bridge(R.id.wbvRepairs);
    }

    @Test
    public void scannerPreselectsByUserStyleAndReturnsTheDecodedText() {
        // With userStyle 1, an insert scan preselects type 0 and highlights the add-equipment tab.
        // The bottom tools are visible for it but INVISIBLE for an update scan. With userStyle 0,
        // the repairs code preselects type 1.
        app.saveUserStyle(1);
        QRCodeScannerActivity insert = scanner("EQUIPMENTCODEINSERT");
        assertEquals(0, insert.qrType);
        assertEquals(Color.WHITE, insert.textAddEquipment.getCurrentTextColor());
        assertEquals(View.VISIBLE, insert.linearBottomToolRoot.getVisibility());
        assertEquals(View.INVISIBLE, scanner("EQUIPMENTCODEUPDATE").linearBottomToolRoot.getVisibility());
        app.saveUserStyle(0);
        QRCodeScannerActivity repairs = scanner("REPAIRSCODEINSERT");
        assertEquals(1, repairs.qrType);
        assertEquals(Color.WHITE, repairs.textCallRepairs.getCurrentTextColor());

        // An empty scan leaves the scanner open. A real code finishes it with result code 23 and
        // the text under QRCodeResult, and the chosen type is stored in the app's data info.
        repairs.onScanQRCodeSuccess("");
        idle();
        assertFalse(repairs.isFinishing());
        repairs.onScanQRCodeSuccess("PJ-0001");
        idle();
        assertTrue(repairs.isFinishing());
        assertEquals(23, shadowOf(repairs).getResultCode());
        assertEquals("PJ-0001", shadowOf(repairs).getResultIntent().getStringExtra("QRCodeResult"));
        assertEquals(Integer.valueOf(1), app.getDataInfo().getQrType());
    }

    @Test
    public void scannerLetsGoOfTheCameraWhileHidden() throws Exception {
        // A back camera is registered so the view can open one. Its private mCamera field is read
        // by reflection, released on pause and stop, and a camera is held again after restart and
        // resume.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, new Camera.CameraInfo());
        ActivityController<QRCodeScannerActivity> controller = Robolectric.buildActivity(QRCodeScannerActivity.class,
                new Intent(app, QRCodeScannerActivity.class)).setup();
        java.lang.reflect.Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(controller.get().findViewById(R.id.zbarview));
        assertNotNull(camera);
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        controller.restart().resume();
        assertNotNull(field.get(controller.get().findViewById(R.id.zbarview)));
    }

    @Test
    public void equipmentTabDeviceScans() {
        loginAs("demo", "demo123");
        openMain();
        // An unknown code opens editDevices with type=0 and a known one with type=1. The known one
        // also stores equipmentInfo on main's intent.
        String base = cloud.url() + "/IQControlApp/editDevices/?token=" + app.getAccessToken();
        scan(() -> equipmentBridge().insertEquipmentByQRCode(), null, "NEW-9");
        waitFor(() -> url(web(R.id.wbvEquipment)).contains("ident=NEW-9"));
        assertTrue(url(web(R.id.wbvEquipment)).startsWith(base) && url(web(R.id.wbvEquipment)).contains("&type=0&"));

        scan(() -> equipmentBridge().insertEquipmentByQRCode(), null, "PJ-0001");
        waitFor(() -> url(web(R.id.wbvEquipment)).contains("ident=PJ-0001&type=1"));
        assertNotNull(main.getIntent().getStringExtra("equipmentInfo"));
        // Asking for the info answers with the device name and room, and clears the equipmentInfo
        // extra.
        equipmentBridge().selectEquipmentInfo("PJ-0001");
        String script = shadowOf(web(R.id.wbvEquipment)).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("Projector 101") && script.contains("Room 101"));
        assertNull(main.getIntent().getStringExtra("equipmentInfo"));

        // An update scan of a known device evaluates a script with its data. Updating with an
        // unknown code shows the no-equipment dialog.
        scan(() -> equipmentBridge().updateEquipmentByQRCode(), null, "TV-0002");
        waitFor(() -> String.valueOf(shadowOf(web(R.id.wbvEquipment)).getLastEvaluatedJavascript()).contains("Display 102"));

        scan(() -> equipmentBridge().updateEquipmentByQRCode(), null, "NEW-9");
        assertEquals(main.getString(R.string.dialogNoEquipmentMsg), dialogMessage());
    }

    @Test
    public void equipmentTabRepairScans() {
        loginAs("demo", "demo123");
        openMain();
        // In repair mode, an unknown code asks whether to add the device, and confirming opens
        // editDevices with type=0.
        scan(() -> equipmentBridge().insertEquipmentByQRCode(), R.id.textCallRepairs, "NEW-9");
        assertEquals(main.getString(R.string.dialogAddEquipmentMsg), dialogMessage());
        confirmDialog();
        assertTrue(url(web(R.id.wbvEquipment)).contains("ident=NEW-9&type=0"));

        // No tab is clicked here, and OLD-0003 ends in the EQUIPMENT_ERROR_CODE2008 dialog.
        scan(() -> equipmentBridge().insertEquipmentByQRCode(), null, "OLD-0003");
        assertEquals(main.getString(R.string.EQUIPMENT_ERROR_CODE2008), dialogMessage());

        // A known device scanned in repair mode switches to the repairs tab and loads
        // addRepairLog.
        scan(() -> equipmentBridge().insertEquipmentByQRCode(), R.id.textCallRepairs, "PJ-0001");
        waitFor(() -> main.findViewById(R.id.wbvRepairs) != null);
        assertTrue(((TextView) main.findViewById(R.id.textRepairs)).isSelected());
        assertTrue(url(web(R.id.wbvRepairs)).contains("/IQControlApp/addRepairLog/?token="));
    }

    @Test
    public void equipmentTabRepairScanOfAnUnknownDeviceForAUser() {
        // For the teacher account an unknown code gives the no-equipment dialog instead of the add
        // prompt.
        loginAs("teacher", "teach123");
        openMain();
        scan(() -> equipmentBridge().insertEquipmentByQRCode(), null, "NEW-9");
        assertEquals(main.getString(R.string.dialogNoEquipmentMsg), dialogMessage());
    }

    @Test
    public void repairsTabScans() {
        loginAs("demo", "demo123");
        openMain();
        tab(R.id.linearRepairs);
        // A known device loads addRepairLog. requestEquipmentInfo then loads editRepairCallBack
        // with its data, but after the page has moved to about:blank the same call leaves it
        // untouched.
        scan(() -> repairsBridge().insertRepairs(), null, "PJ-0001");
        waitFor(() -> url(web(R.id.wbvRepairs)).contains("/IQControlApp/addRepairLog/"));
        repairsBridge().requestEquipmentInfo();
        assertTrue(url(web(R.id.wbvRepairs)).startsWith("javascript:editRepairCallBack('"));
        web(R.id.wbvRepairs).loadUrl("about:blank");
        repairsBridge().requestEquipmentInfo();
        assertEquals("about:blank", url(web(R.id.wbvRepairs)));

        scan(() -> repairsBridge().updateRepairs(), null, "TV-0002");
        waitFor(() -> url(web(R.id.wbvRepairs)).startsWith("javascript:editRepairCallBack("));
        assertTrue(url(web(R.id.wbvRepairs)).contains("Display 102"));

        // OLD-0003 gives the 2008 dialog. A failing selectEquipmentMsg request gives the HTTP 500
        // toast.
        scan(() -> repairsBridge().updateRepairs(), null, "OLD-0003");
        assertEquals(main.getString(R.string.EQUIPMENT_ERROR_CODE2008), dialogMessage());
        confirmDialog();

        cloud.failing.add("selectEquipmentMsg");
        scan(() -> repairsBridge().updateRepairs(), null, "TV-0002");
        waitFor(() -> main.getString(R.string.httpError, 500).equals(toast()));
        cloud.failing.clear();

        // An unknown code on update prompts to add. Confirming switches to the equipment tab with
        // editDevices type=0.
        scan(() -> repairsBridge().updateRepairs(), null, "NEW-9");
        assertEquals(main.getString(R.string.dialogAddEquipmentMsg), dialogMessage());
        confirmDialog();
        assertTrue(((TextView) main.findViewById(R.id.textEquipment)).isSelected());
        assertTrue(url(web(R.id.wbvEquipment)).contains("ident=NEW-9&type=0"));
    }

    @Test
    public void repairsTabDeviceScansOpenTheEquipmentTab() {
        loginAs("demo", "demo123");
        openMain();
        tab(R.id.linearRepairs);
        // Choosing add-equipment in the scanner from the repairs tab switches to the equipment
        // tab, with type=1 for a known code and type=0 for an unknown one.
        scan(() -> repairsBridge().insertRepairs(), R.id.textAddEquipment, "PJ-0001");
        waitFor(() -> ((TextView) main.findViewById(R.id.textEquipment)).isSelected());
        assertTrue(url(web(R.id.wbvEquipment)).contains("ident=PJ-0001&type=1"));
        // Asking for the info here consumes the stored equipmentInfo before the second scan.
        equipmentBridge().selectEquipmentInfo("PJ-0001");

        tab(R.id.linearRepairs);
        scan(() -> repairsBridge().insertRepairs(), R.id.textAddEquipment, "NEW-7");
        waitFor(() -> ((TextView) main.findViewById(R.id.textEquipment)).isSelected());
        assertTrue(url(web(R.id.wbvEquipment)).contains("ident=NEW-7&type=0"));
    }

    @Test
    public void repairsTabUnknownDeviceForAUser() {
        loginAs("teacher", "teach123");
        openMain();
        tab(R.id.linearRepairs);
        scan(() -> repairsBridge().insertRepairs(), null, "NEW-9");
        assertEquals(main.getString(R.string.dialogNoEquipmentMsg), dialogMessage());
    }
}
