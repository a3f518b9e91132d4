/*
 * Screen that reuses the base streaming activity's setup in onCreate and then sets the inherited
 * filtermode field to 2.
 */
package com.veldarel.qnex.activity.livestreaming;

import android.os.Bundle;

import com.veldarel.qnex.activity.BaseStreamingActivity;
import com.veldarel.qnex.mpv.dto.LiveStreamingDto;

/**
 * @Description 观看界面
 */
public class LiveStreamingActivity extends BaseStreamingActivity {
    private LiveStreamingDto.MsgBodyBean msgBodyBean;
    //初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filtermode=2;
    }

}
