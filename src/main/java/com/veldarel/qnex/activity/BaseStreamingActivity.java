/*
 * Runs a camera preview and RTMP push session through RESClient, with on-screen controls for zoom,
 * volume, flash, camera swap, a skin-smoothing filter and a settings screen. onCreate binds the
 * views, starts a once-per-second elapsed-time display, then reads the intent and calls
 * initCamera, which prepares the client and wires the seek bars. The preview itself starts only
 * when the TextureView reports its surface. The connection open and close callbacks flip the
 * shared started and running flags, which the click handler, the timer loop and onDestroy read.
 * The lifecycle methods pause and restore the timer through running and wasRunning, and
 * onSaveInstanceState keeps both across recreation.
 */
package com.veldarel.qnex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarel.qnex.R;
import com.veldarel.qnex.activity.livestreaming.LiveStreamingSettingActivity;
import com.veldarel.qnex.audiofilter.SetVolumeAudioFilter;
import com.veldarel.qnex.softfilter.SkinBlurFilterSoft;
import com.veldarel.qnex.ui.view.AspectTextureView;
import com.veldarel.qnex.ui.view.MyCountTimer;
import com.veldarel.qnex.dialog.IOSBaseDialog;

import me.lake.librestreaming.client.RESClient;
import me.lake.librestreaming.core.listener.RESConnectionListener;
import me.lake.librestreaming.core.listener.RESVideoChangeListener;
import me.lake.librestreaming.filter.softaudiofilter.BaseSoftAudioFilter;
import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.Size;

/**
 * 直播
 */
public class BaseStreamingActivity extends AppCompatActivity implements RESConnectionListener, TextureView.SurfaceTextureListener, View.OnClickListener, RESVideoChangeListener {
    private static final String TAG = "RES";
    //rtmp的地址
    public static final String RTMPADDR = "rtmpaddr";
    public static final String DIRECTION = "direction";
    //码率
    public static final String BITRATE = "bitrate";
    public boolean cmaDirection = false;
    protected RESClient resClient;
    protected TextView tv_speed;
    protected AspectTextureView txv_preview;
    protected SurfaceTexture texture;
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected SeekBar sb_zoom, sb_volume, sb_attr;
    private int bitRate = 0;

    /**
     * True while the skin filter is off: the next beauty click applies SkinBlurFilterSoft and
     * clears this flag, and the click after that removes the filter and sets it again.
     */
    private boolean isOpenBeauty = true;
    private boolean isOpenMocphone = true;
    private boolean isopenFlash = false;
    private ImageView reliveBack;
    protected ImageView btn_toggle;
    private ImageView imgBeauty, imgMicPhone, imageFlash, mSetting;
    protected ListView lv_filter;
    /**
     * Changed by the connection callbacks, not by the toggle click. While it is true, the toggle
     * stops the stream, the settings button does nothing and onDestroy stops streaming.
     */
    protected boolean started = false;
    protected String rtmpaddr = "rtmp://203.0.113.10:11935/live/av0";
    protected int filtermode = 2;
    RESConfig resConfig;
    private String resolution = "";
    /**
     * Default target video size and frame rate. initData can replace them with a resolution and
     * rate from the intent, and the settings click sends them on.
     */
    private int screenWidth = 1280, screenHeight = 720;
    private int mRate = 15;
    private TextView timeCount;
    private String mRoomName;
    private MyCountTimer myCountTimer;
    /**
     * Elapsed streaming seconds shown by runTime. running decides whether the loop counts, and
     * wasRunning remembers that state while the activity is paused or stopped.
     */
    private int seconds = 0;
    private boolean running = false;
    private boolean wasRunning = false;
    /**
     * Bound to the thread that creates the activity and used to repost the timer loop; onDestroy
     * removes all of its callbacks.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);
        getSupportActionBar().hide();
        started = false;
        // Views must be bound before initData runs, because initCamera reads txv_preview, both
        // seek bars and timeCount.
        initView();
        initTimer(savedInstanceState);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Without a push address, the resolution and frame rate come from the "settingresolution"
        // and "settingRate" extras. Otherwise the address and room name are taken from the extras
        // and the default size and rate are kept.
        if (null == intent.getStringExtra(RTMPADDR) || "" == intent.getStringExtra(RTMPADDR) || intent.getStringExtra(RTMPADDR).isEmpty()) {
            String str = intent.getStringExtra("settingresolution");
            Log.e("返回的分辨率是", String.valueOf(str));
            mRate = intent.getIntExtra("settingRate", 15);
            if (null != str && !str.isEmpty()) {
                // The resolution extra is the width and height joined by '#'; for example
                // "1280#720" gives screenWidth 1280 and screenHeight 720.
                screenWidth = Integer.parseInt(str.split("#")[0]);
                screenHeight = Integer.parseInt(str.split("#")[1]);
                initCamera(screenWidth, screenHeight, mRate);
            } else {
                initCamera(screenWidth, screenHeight, mRate);
            }
        } else {
            rtmpaddr = (String) b.get(RTMPADDR);
            mRoomName = b.getString("roomName");
            Log.e("推流地址是", "onCreate: " + rtmpaddr + "房间名" + mRoomName);
            initCamera(screenWidth, screenHeight, mRate);
        }
    }

    private void initCamera(int screenWidth, int screenHeight, int rate) {
        resClient = new RESClient();
        //必须在此处通过RESConfig.obtain()获取实例，自定义的config需要在resClient.prepare()之前完成配置
        resConfig = RESConfig.obtain();
        resConfig.setTargetVideoSize(new Size(screenWidth, screenHeight));
        resConfig.setVideoFPS(rate);

        // The sensor orientation of each camera decides which rotation flags are set below.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
        int frontOrientation = cameraInfo.orientation;
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
        int backOrientation = cameraInfo.orientation;
        Log.e("获取到的数据", "front " + frontOrientation + ", back " + backOrientation);
        Log.e("方向", "orientation " + getResources().getConfiguration().orientation);

        // direction flags: 1 = horizontal flip, 16/32/64/128 = rotation 0/90/180/270
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, a front sensor at 270 gives 32|1 = 33 (rotation 90 plus horizontal
            // flip), and one at 90 gives 128|1 = 129. Only the front camera gets the flip bit.
            resConfig.setFrontCameraDirectionMode((frontOrientation == 90 ? 128 : 32) | 1);
            resConfig.setBackCameraDirectionMode(backOrientation == 90 ? 32 : 128);
        } else {
            resConfig.setBackCameraDirectionMode(backOrientation == 90 ? 16 : 64);
            resConfig.setFrontCameraDirectionMode((frontOrientation == 90 ? 64 : 16) | 1);
        }
        resConfig.setRtmpAddr(rtmpaddr);
        boolean prepared = resClient.prepare(resConfig);
        // On failure the client is set to null and the activity finishes. The null checks in the
        // surface callbacks and in onDestroy cover this case.
        if (!prepared) {
            resClient = null;
            Log.e(TAG, "prepare,failed!!");
            Toast.makeText(this, "RESClient prepare failed", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Size s = resClient.getVideoSize();

        // The aspect ratio follows the size the client actually chose; 1280x720 gives 1.777….
        // onVideoSizeChanged updates it later.
        txv_preview.setAspectRatio(1, ((double) s.getWidth()) / s.getHeight());
        Log.d(TAG, "version=" + resClient.getVertion());
        resClient.setConnectionListener(this);
        resClient.setVideoChangeListener(this);
        // The volume filter is installed here so the sb_volume listener can find it.
        resClient.setSoftAudioFilter(new SetVolumeAudioFilter());//use a filter that controls volume
        sb_zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 100, so progress 50 gives zoom 0.5.
                resClient.setZoomByPercent(progress / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The filter is borrowed from the client and released after each change, whether
                // or not it turned out to be the volume filter.
                BaseSoftAudioFilter baseSoftAudioFilter = resClient.acquireSoftAudioFilter();
                if (baseSoftAudioFilter instanceof SetVolumeAudioFilter) {
                    SetVolumeAudioFilter volumeAudioFilter = (SetVolumeAudioFilter) baseSoftAudioFilter;
                    // Progress 70 gives a volume scale of 7.0 and progress 0 gives scale 0. The
                    // microphone button relies on this by setting progress 0 or 70.
                    volumeAudioFilter.setVolumeScale((float) (progress / 10.0));
                }
                resClient.releaseSoftAudioFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Setting the progress fires the listener above, so the starting volume scale is 7.0.
        sb_volume.setProgress(70);
        // The toggle click starts this four-second countdown with one-second ticks instead of
        // starting the stream itself. The countdown is given the countdown label and the client.
        myCountTimer = new MyCountTimer(4 * 1000, 1000, timeCount, resClient);
    }

    private void initTimer(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            seconds = savedInstanceState.getInt("seconds");
            running = savedInstanceState.getBoolean("running");
            wasRunning = savedInstanceState.getBoolean("wasRunning");
        }
        runTime();
    }

    //跑计时器的方法
    private void runTime() {
        // The runnable redraws the timer and reposts itself every second, so it keeps running
        // until onDestroy clears the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView timerText = findViewById(R.id.tv_timer);
                // For example, 3725 seconds shows 01:02:05. Hours wrap at 24, so 90000 seconds
                // shows 01:00:00.
                int hours = seconds / 3600 % 24;
                int minutes = (seconds % 3600) / 60;
                int secs = seconds % 60;
                String time = String.format("%02d:%02d:%02d", hours, minutes, secs);
                timerText.setText(time);
                // The display refreshes every second, but the count only advances while running is
                // true.
                if (running) {
                    seconds++;
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    //保存数据的方法
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones initTimer reads back.
        savedInstanceState.putInt("seconds", seconds);
        savedInstanceState.putBoolean("running", running);
        savedInstanceState.putBoolean("wasRunning", wasRunning);
    }

    private void initView() {
        txv_preview = findViewById(R.id.txv_preview);
        txv_preview.setKeepScreenOn(true);
        // Surface callbacks from this view start, resize and stop the client's preview.
        txv_preview.setSurfaceTextureListener(this);
        sb_zoom = findViewById(R.id.sb_zoom);
        sb_volume = findViewById(R.id.sb_volume);
        findViewById(R.id.btn_swap).setOnClickListener(this);
        btn_toggle = findViewById(R.id.btn_toggle);
        btn_toggle.setOnClickListener(this);

        imgBeauty = findViewById(R.id.image_meiyan);
        imgBeauty.setOnClickListener(this);

        imgMicPhone = findViewById(R.id.maikefeng);
        imgMicPhone.setOnClickListener(this);

        imageFlash = findViewById(R.id.btn_flash);
        imageFlash.setOnClickListener(this);

        reliveBack = findViewById(R.id.reliveBack);
        reliveBack.setOnClickListener(this);

        mSetting = findViewById(R.id.image_setting);
        mSetting.setOnClickListener(this);

        timeCount = findViewById(R.id.tx_numbercount);
    }


    protected void onResume() {
        super.onResume();
        // Counting resumes only if the timer was counting before onPause.
        if (wasRunning) {
            running = true;
        }
    }


    protected void onPause() {
        super.onPause();
        // Captures whether the timer was counting before stopping it.
        wasRunning = running;
        running = false;
    }

    @Override
    protected void onDestroy() {
        // A live stream is stopped before the preview and the client are torn down.
        if (started) {
            resClient.stopStreaming();
        }
        if (resClient != null) {
            resClient.stopPreview(true);
            resClient.destroy();
            resClient = null;
        }
        // Stops the self-reposting timer runnable so it no longer touches the views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same restore rule as onResume.
        if (wasRunning) {
            running = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause has already stopped the timer and kept its state in wasRunning.
        wasRunning = wasRunning || running;
        running = false;
    }


    @Override
    public void onOpenConnectionResult(int result) {
        // A result of 0 is handled as a successful connection. The toggle shows the stop icon, and
        // started and running are both flipped, which starts the timer counting.
        if (result == 0) {
            btn_toggle.setImageResource(R.mipmap.icon_stop);
            started = !started;
            running = !running;
            Log.e(TAG, "server IP = " + resClient.getServerIpAddr());
        } else {
            // Any other result shows a dialog; confirming it stops streaming, resets the toggle
            // icon and stops the timer.
            new IOSBaseDialog(this).builder().setMsg(getString(R.string.error_live))
                    .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resClient.stopStreaming();
                            btn_toggle.setImageResource(R.mipmap.icon_start);
                            running = false;
                        }
                    }).show();
        }
    }

    @Override
    public void onWriteError(int errno) {
        // Only error number 9 is handled, by stopping and starting the stream again and showing a
        // notice. Other values are ignored.
        if (errno == 9) {
            resClient.stopStreaming();
            resClient.startStreaming();
            Toast.makeText(this, getString(R.string.push_live_err), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCloseConnectionResult(int result) {
        // On close the timer is stopped and reset to zero, so the next stream counts from
        // 00:00:00.
        btn_toggle.setImageResource(R.mipmap.icon_start);
        started = !started;
        running = false;
        seconds = 0;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        txv_preview.setAspectRatio(1, ((double) width) / height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // resClient is null when prepare failed. The surface and its size are stored either way.
        if (resClient != null) {
            resClient.startPreview(surface, width, height);
        }
        texture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (resClient != null) {
            resClient.updatePreview(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (resClient != null) {
            resClient.stopPreview(true);
        }
        // Returning false leaves releasing the SurfaceTexture to the app rather than to the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flash:
                // Both branches call the same client toggle; isopenFlash only decides which icon
                // is shown.
                if (!isopenFlash) {
                    imageFlash.setImageResource(R.mipmap.icon_shangguangden_on);
                    isopenFlash = true;
                    resClient.toggleFlashLight();
                } else {
                    imageFlash.setImageResource(R.mipmap.icon_shangguandeng_off);
                    isopenFlash = false;
                    resClient.toggleFlashLight();
                }
                break;
            case R.id.btn_swap:
                resClient.swapCamera();
                break;
            case R.id.btn_toggle:
                // Starting goes through the countdown and greys out the settings icon. Stopping
                // calls stopStreaming, and started itself changes later, in
                // onCloseConnectionResult.
                if (!started) {
                    mSetting.setImageResource(R.mipmap.icon_setting_disable);
                    myCountTimer.start();
                } else {
                    resClient.stopStreaming();
                    mSetting.setImageResource(R.mipmap.icon_setting);
                }
                break;
            case R.id.image_meiyan:
                if (isOpenBeauty) {
                    imgBeauty.setImageResource(R.mipmap.icon_meiyan_on);
                    isOpenBeauty = false;
                    resClient.setSoftVideoFilter(new SkinBlurFilterSoft(this));
                } else {
                    imgBeauty.setImageResource(R.mipmap.icon_meiyan_off);
                    isOpenBeauty = true;
                    resClient.setSoftVideoFilter(null);
                }
                break;
            case R.id.maikefeng:
                // Muting sets the volume progress to 0, which through the sb_volume listener sets
                // scale 0. Unmuting restores 70, which gives scale 7.0.
                if (isOpenMocphone) {
                    imgMicPhone.setImageResource(R.mipmap.icon_microphone_off);
                    isOpenMocphone = false;
                    sb_volume.setProgress(0);
                } else {
                    imgMicPhone.setImageResource(R.mipmap.icon_microphone);
                    isOpenMocphone = true;
                    sb_volume.setProgress(70);
                }
                break;
            case R.id.reliveBack:
                finish();
                break;
            case R.id.image_setting:
                // Settings open only when no stream is running. The current size is passed as
                // width*height (for example "1280*720") together with the rate and room name, and
                // this activity then finishes.
                if (!started) {
                    resolution = String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
                    Intent intent = new Intent(BaseStreamingActivity.this, LiveStreamingSettingActivity.class);
                    intent.putExtra("resloution", resolution);
                    intent.putExtra("rate", mRate);
                    intent.putExtra("roomName", mRoomName);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
