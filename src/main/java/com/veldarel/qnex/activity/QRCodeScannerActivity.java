/*
 * Runs a camera scanner screen that decodes one code and returns it to the caller as an activity
 * result. onCreate picks the starting tab (qrType 0 or 1) from the user style and the
 * QRCODESCANNER_CODE extra, onViewClick lets the user switch tabs, and onStart and onStop start
 * and stop the camera. A decode arrives in onScanQRCodeSuccess and is posted to mHandler as
 * R.id.decode_succeeded. handleMessage routes that message to handleDecode, which plays a sound,
 * stores qrType in the application, fills the result extras and finishes.
 */
package com.veldarel.qnex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseFragmentActivity;
import com.veldarel.qnex.BackPresManager;
import com.veldarel.qnex.R;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.data.DataInfo;

public class QRCodeScannerActivity extends BaseFragmentActivity implements BaseDialog.OnBackPressListener, SurfaceHolder.Callback, QRCodeView.Delegate {

    public static final int QRCODE_TYPE_QRCODE = 100;
    /**
     * Evaluates to 101; handleDecode maps any type other than 101 to QRCODE_TYPE_QRCODE (100).
     */
    public static final int QRCODE_TYPE_BARCODE = QRCODE_TYPE_QRCODE + 1;
    public static final String QRCODE_TYPE = "QRCode_Type";//判断二维码还是条码
    public static final String QR_TYPE = "QRTYPE";
    public static final String WEBURL = "WebUrl";
    public static final String ACCESSTOKEN = "AccessToken";
    /**
     * Result code that handleDecode passes to setResult together with the scanned value.
     */
    public static final int RESULT_CODE_QRCODESCAN = 23;
    public static final int QRCODESCANNER_REQUEST_INSERT = 24;
    public static final int QRCODESCANNER_REQUEST_UPDATE = 25;
    /**
     * Extra key read in onCreate; its value is compared against the four insert and update strings
     * below.
     */
    public static final String QRCODESCANNER_CODE = "QRCODESCANNERCODE";
    public static final String EQUIPMENT_CODE_INSERT = "EQUIPMENTCODEINSERT";
    public static final String EQUIPMENT_CODE_UPDATE = "EQUIPMENTCODEUPDATE";
    public static final String REPAIRS_CODE_INSERT = "REPAIRSCODEINSERT";
    public static final String REPAIRS_CODE_UPDATE = "REPAIRSCODEUPDATE";
    public static final String RESULT_QRCODESCAN = "QRCodeResult";
    private static final int GalleyRequestCode = 19;
    private static final int IMAGE_KITKAT_REQUEST_CODE = 21;
    static final int MSG_SHOWDIALOG_WAITTING = 20;
    /**
     * 0 selects the add-equipment tab and 1 the call-repairs tab; handleDecode saves it in a
     * DataInfo.
     */
    public int qrType = 0;
    BackPresManager backPresManager = new BackPresManager();
    private State state;
    public Toolbar rltBackRoot;
    public LinearLayout linearBottomToolRoot;
    public TextView textAddEquipment;
    public TextView textCallRepairs;
    QRCodeView mQRCodeView;
    /**
     * Read from the application in onCreate; only 0 and 1 change tab behaviour, and any other
     * value leaves qrType at 0 with no tab highlighted.
     */
    private Integer userStyle;

    public SoundPool soundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal is requested before setContentView, because Android requires window
        // features to be requested before content is set.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);
        // The delegate receives onScanQRCodeSuccess and onScanQRCodeOpenCameraError from the
        // scanner view.
        mQRCodeView.setDelegate(this);
        // On API 21 and above the status bar becomes transparent with dark icons, and the layout
        // extends beneath it.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#00000000"));
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        Intent intent = getIntent();
        // The passed code decides which tab is preselected and whether the bottom bar is shown
        String strCode = intent.getStringExtra(QRCODESCANNER_CODE);
        userStyle = XQApplication.getInstance().getUserStyle();

        // Style 0 always starts on the repairs tab; the bottom tab bar is hidden only for
        // REPAIRS_CODE_UPDATE.
        if (userStyle == 0) {
            qrType = 1;
            textCallRepairs.setBackgroundResource(R.drawable.qr_pitch_shape_gradient);
            textCallRepairs.setTextColor(Color.parseColor("#FFFFFFFF"));
            if (strCode != null && REPAIRS_CODE_UPDATE.equals(strCode))
                linearBottomToolRoot.setVisibility(View.INVISIBLE);
        }
        // Style 1 takes the tab from the code: equipment codes select tab 0 and repairs codes
        // select tab 1, and either update code hides the bottom bar. A null or unmatched code
        // leaves qrType at 0 with neither tab highlighted.
        if (1 == userStyle) {
            if (strCode != null) {
                if (EQUIPMENT_CODE_INSERT.equals(strCode) || EQUIPMENT_CODE_UPDATE.equals(strCode)) {
                    qrType = 0;
                    textAddEquipment.setBackgroundResource(R.drawable.qr_pitch_shape_gradient);
                    textAddEquipment.setTextColor(Color.parseColor("#FFFFFFFF"));
                    if (EQUIPMENT_CODE_UPDATE.equals(strCode))
                        linearBottomToolRoot.setVisibility(View.INVISIBLE);
                }
            }
            if (strCode != null) {
                if (REPAIRS_CODE_INSERT.equals(strCode) || REPAIRS_CODE_UPDATE.equals(strCode)) {
                    qrType = 1;
                    textCallRepairs.setBackgroundResource(R.drawable.qr_pitch_shape_gradient);
                    textCallRepairs.setTextColor(Color.parseColor("#FFFFFFFF"));
                    if (REPAIRS_CODE_UPDATE.equals(strCode))
                        linearBottomToolRoot.setVisibility(View.INVISIBLE);
                }
            }
        }
        initUI();
    }

    public void initUI() {
        // Allows up to 10 simultaneous streams on the system audio stream; load is asynchronous,
        // so the sound may not be ready for a very early play.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.qrcode, 1);
    }

    /**
     * Back stops the camera before finishing. The add-equipment tab responds only for style 1, so
     * style 0 stays on repairs, while call-repairs can always be chosen. The chosen tab gets the
     * gradient and white text; the other gets a transparent background and dimmed text.
     */
    public void onViewClick(View view) {
        if (R.id.rltBackRoot == view.getId()) {
            mQRCodeView.stopCamera();
            finish();
        } else if (R.id.textAddEquipment == view.getId()) {
            if (1 == userStyle) {
                qrType = 0;
                textAddEquipment.setBackgroundResource(R.drawable.qr_pitch_shape_gradient);
                textAddEquipment.setTextColor(Color.parseColor("#FFFFFFFF"));
                textCallRepairs.setBackgroundColor(Color.parseColor("#00000000"));
                textCallRepairs.setTextColor(Color.parseColor("#3DFFFFFF"));
            }
        } else if (R.id.textCallRepairs == view.getId()) {
            qrType = 1;
            textCallRepairs.setBackgroundResource(R.drawable.qr_pitch_shape_gradient);
            textCallRepairs.setTextColor(Color.parseColor("#FFFFFFFF"));
            textAddEquipment.setBackgroundColor(Color.parseColor("#00000000"));
            textAddEquipment.setTextColor(Color.parseColor("#3DFFFFFF"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundPool is created by initUI during onCreate, so it is set by the time it is released
        // here.
        mQRCodeView.onDestroy();
        soundPool.release();
        backPresManager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera runs only between onStart and onStop, so it stops whenever the screen is
        // hidden and restarts on return; startSpot resumes the recognition that
        // onScanQRCodeSuccess pauses with stopSpot.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mQRCodeView.stopCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void DoBackPress() {
    }

    @Override
    protected void handleMessage(Message message) {
        // decode_succeeded carries the text in obj and the type in arg1; restart_preview resumes
        // recognition after an empty result.
        if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            handleDecode((String) message.obj, message.arg1);
        } else if (message.what == R.id.restart_preview) {
            mQRCodeView.startSpot();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    private void handleDecode(String barcode, int type) {
        // An empty or null result keeps the screen open and restarts recognition instead of
        // returning.
        if (barcode == null || "".equals(barcode)) {
            mHandler.sendEmptyMessage(R.id.restart_preview);
            return;
        }
        // Plays sound id 1 once, at full left and right volume, with no loop and at normal rate.
        soundPool.play(1, 1, 1, 0, 0, 1);
        int codeType;
        // For example, a type of 101 gives a barcode. onScanQRCodeSuccess never sets arg1, so it
        // stays 0 and that path always reports 100.
        if (QRCODE_TYPE_BARCODE == type) {
            codeType = QRCODE_TYPE_BARCODE;
        } else {
            codeType = QRCODE_TYPE_QRCODE;
        }
        // Reuses the launching intent, so its original extras go back along with the result; a new
        // Intent is made only if none exists.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if (intent == null) {
            intent = new Intent();
        }
        // qrType is not placed in the result extras; it travels only through the DataInfo saved on
        // the application.
        DataInfo dataInfo = new DataInfo();
        dataInfo.setQrType(qrType);
        XQApplication.getInstance().saveDataInfo(dataInfo);
        bundle.putString(RESULT_QRCODESCAN, barcode);
        bundle.putInt(QRCODE_TYPE, codeType);

        intent.putExtras(bundle);
        setResult(RESULT_CODE_QRCODESCAN, intent);
        finish();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Recognition is paused until handleDecode finishes, or until restart_preview resumes it
        // after an empty result.
        mQRCodeView.stopSpot();
        Message message = mHandler.obtainMessage();
        message.obj = result;
        message.what = R.id.decode_succeeded;
        mHandler.sendMessage(message);
    }

    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only a toast is shown on camera failure; nothing here retries opening the camera.
        Toast.makeText(this, getString(R.string.noQrCodeInPic), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private enum State {
        PREVIEW, SUCCESS, DONE
    }
}
