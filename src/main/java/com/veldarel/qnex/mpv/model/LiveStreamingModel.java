/*
 * Issues the live-room query through the shared Retrofit service once subscribed. The request runs
 * on the IO scheduler, and the IQCloudInfoDto result or error is delivered on the Android main
 * thread.
 */
package com.veldarel.qnex.mpv.model;

import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;

import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 实时监控View的网络请求类
 */


public class LiveStreamingModel {

    // 0.查询直播房间
    public Observable<IQCloudInfoDto> selectLiveStreamingRoom(RequestBody body) {
        return RetrofitServiceManager.getInstanse().getmJaaintService()
                .selectLiveStreamingRoom(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

}
