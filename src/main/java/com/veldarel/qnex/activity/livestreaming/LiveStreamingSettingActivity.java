/*
 * Settings screen where the user picks a streaming resolution and frame rate, then hands both to
 * BaseStreamingActivity. onCreate fills the labels from the "resloution", "rate" and "roomName"
 * extras, falling back to the field defaults. Tapping a settings row opens a bottom PopupWindow
 * that is built again on each tap. Each option writes mstrResolution or fpsRate, updates its label
 * and dismisses the popup. The window is dimmed to alpha 0.6 while a popup shows, and the dismiss
 * listener restores it to 1. The back icon sends the current values as extras.
 */
package com.veldarel.qnex.activity.livestreaming;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veldarel.qnex.R;
import com.veldarel.qnex.activity.BaseStreamingActivity;

public class LiveStreamingSettingActivity extends AppCompatActivity {
    /**
     * Set by the generated ViewBinding during ButterKnife.bind, like the other unprefixed view
     * fields, so none of them may be read before onCreate binds them.
     */
    TextView resolution;
    TextView rateView;
    TextView roomNameView;
    RelativeLayout relySettingResolution;
    RelativeLayout relySettingRate;
    ImageView icBack;
    /**
     * Replaced by a new PopupWindow each time initPop runs, so click listeners always dismiss the
     * popup built most recently.
     */
    private PopupWindow mPop;
    /**
     * Default used when the "resloution" extra is missing or empty; it also selects the 720 row in
     * the resolution popup.
     */
    private String mstrResolution = "1280*720";
    private String mRoomName = "";
    /**
     * Stays 0 when no "rate" extra is given, which shows "0fps" and makes the rate popup highlight
     * 15.
     */
    private int fpsRate = 0;
    private TextView tx1080;
    private TextView tx720;
    private TextView tx360;
    private TextView tx60;
    private TextView tx30;
    private TextView tx25;
    private TextView tx15; //帧率
    private TextView cancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_streaming_setting);
        getSupportActionBar().hide();
        // Must come after setContentView so the binding finds tx_resolution and the other views;
        // the label writes below would otherwise hit null fields.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // An empty or absent extra keeps the default, because "".equals(null) is false and the
        // null check then rejects it.
        if (!"".equals(intent.getStringExtra("resloution")) && intent.getStringExtra("resloution") != null) {
            mstrResolution = intent.getStringExtra("resloution");
            resolution.setText(mstrResolution);
        }
        // The rate is read unconditionally, so a missing extra yields 0 rather than the previous
        // value.
        fpsRate = intent.getIntExtra("rate", 0);
        rateView.setText(fpsRate + "fps");
        if (!"".equals(intent.getStringExtra("roomName")) && intent.getStringExtra("roomName") != null) {
            mRoomName = intent.getStringExtra("roomName");
            roomNameView.setText(mRoomName);
        }
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.reliveBack:
                Log.e("传回去的分辨率",mstrResolution);
                Intent intent = new Intent(this,BaseStreamingActivity.class);
                // Sends the label text, not mstrResolution, with '*' turned into '#', so
                // "1920*1080" arrives as "1920#1080".
                intent.putExtra("settingresolution",resolution.getText().toString().replace("*", "#"));
                intent.putExtra("settingRate",fpsRate);
                // The values go to a newly started BaseStreamingActivity as extras rather than
                // through setResult, and this screen then finishes.
                startActivity(intent);
                finish();
                break;
            case R.id.setting_resolution:
                // Type 0 selects the resolution layout, and the current value decides which row is
                // highlighted.
                showBottomPop(v, mstrResolution, 0);
                break;
            case R.id.setting_rate:
                // For type 1 the string passed here is not read; the highlight in
                // setPopClickListener checks fpsRate directly.
                showBottomPop(v, fpsRate + "", 1);
                break;
        }
    }

    public void showBottomPop(View parent, String dataValue, int type) {
        showPop(parent, dataValue, type);
    }

    //所有 PopupWindow 的展示
    private void showPop(View parent, String dataValue, int type) {
        initPop(dataValue, type);
        if (mPop.isShowing()) {
            return;
        }
        // The popup is anchored to the bottom of the window that holds the tapped row.
        mPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Dims the whole activity window behind the popup; onDismiss in initPop sets it back to 1.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
    }

    //初始化PopupWindow
    private void initPop(String dataValue, int type) {
        View view = null;
        if (type == 0) {
            view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_resloution, null);
        } else if (type == 1) {
            view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_rate, null);
        }
        // The popup spans the full width and is only as tall as the inflated content.
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置外部可点击
        mPop.setFocusable(true);
        // With focusable, outside-touchable and a background drawable all set, a tap outside the
        // popup dismisses it, and that path also runs the alpha reset below.
        mPop.setOutsideTouchable(true);
        mPop.setBackgroundDrawable(new BitmapDrawable());
        // Every way of closing the popup, whether an option, cancel or an outside tap, goes
        // through this listener, so the dimming is always undone.
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        //点击事件
        setPopClickListener(view, dataValue, type);
    }

    //设置点击事件的方法
    private void setPopClickListener(View view, String dataValue, int type) {
        if (type == 0) {
            tx1080 = view.findViewById(R.id.tx_1080);
            tx720 = view.findViewById(R.id.tx_720);
            tx360 = view.findViewById(R.id.tx360);
            // Both layouts provide a cancel view under different ids, so cancle is set in either
            // branch before the shared listener at the end.
            cancle = view.findViewById(R.id.textCancleClearMsg);

            // Only one row is highlighted. Any value other than the two listed, such as "640*360",
            // falls through to the 360 row.
            if ("1920*1080".equals(dataValue)) {
                tx1080.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_top_gradient));
                tx1080.setTextColor(Color.parseColor("#FFFFFFFF"));
            } else if ("1280*720".equals(dataValue)) {
                tx720.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_center_gradient));
                tx720.setTextColor(Color.parseColor("#FFFFFFFF"));
            } else {
                tx360.setBackground(getResources().getDrawable(R.drawable.shape_bottom_gradient));
                tx360.setTextColor(Color.parseColor("#FFFFFFFF"));
            }

            tx1080.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field and the label change together, so the back button's label read and
                    // the next popup's highlight agree.
                    mstrResolution = "1920*1080";
                    resolution.setText(mstrResolution);
                    mPop.dismiss();
                }
            });

            tx720.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mstrResolution = "1280*720";
                    resolution.setText(mstrResolution);
                    mPop.dismiss();
                }
            });

            tx360.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mstrResolution = "640*360";
                    resolution.setText(mstrResolution);
                    mPop.dismiss();
                }
            });
        } else if (type == 1) {
            tx60 = view.findViewById(R.id.tx60);
            tx30 = view.findViewById(R.id.tx30);
            tx25 = view.findViewById(R.id.tx25);
            tx15 = view.findViewById(R.id.tx15);
            cancle = view.findViewById(R.id.tx_rate_cancel);

            // Rates are compared exactly; 0 or any value outside 60, 30 and 25 highlights the 15
            // row.
            if (60 == fpsRate) {
                tx60.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_top_gradient));
                tx60.setTextColor(Color.parseColor("#FFFFFFFF"));
            } else if (30 == fpsRate) {
                tx30.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_center_gradient));
                tx30.setTextColor(Color.parseColor("#FFFFFFFF"));
            } else if (25 == fpsRate) {
                tx25.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_center_gradient));
                tx25.setTextColor(Color.parseColor("#FFFFFFFF"));
            } else{
                tx15.setBackground(getResources().getDrawable(R.drawable.shape_bottom_gradient));
                tx15.setTextColor(Color.parseColor("#FFFFFFFF"));
            }

            tx60.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is rebuilt as "<rate>fps", for example 60 gives "60fps".
                    fpsRate = 60;
                    rateView.setText(fpsRate + "fps");
                    mPop.dismiss();
                }
            });

            tx30.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fpsRate = 30;
                    rateView.setText(fpsRate + "fps");
                    mPop.dismiss();
                }
            });

            tx25.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fpsRate = 25;
                    rateView.setText(fpsRate + "fps");
                    mPop.dismiss();
                }
            });

            tx15.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fpsRate = 15;
                    rateView.setText(fpsRate + "fps");
                    mPop.dismiss();
                }
            });
        }

        // Cancel only closes the popup, leaving mstrResolution and fpsRate unchanged.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
    }
}
