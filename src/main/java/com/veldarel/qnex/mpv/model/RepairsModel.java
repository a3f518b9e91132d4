/*
 * Wraps three equipment queries of the shared Retrofit service. Each passes the caller's
 * RequestBody unchanged, runs the request on the IO scheduler once subscribed, and hands the
 * IQCloudInfoDto result or error to the Android main thread.
 */
package com.veldarel.qnex.mpv.model;

import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;

import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 报修View的网络请求类
 */


public class RepairsModel {

    // 1.查询设备维修记录
    public Observable<IQCloudInfoDto> selectEquipmentMsg(RequestBody body) {
        return RetrofitServiceManager.getInstanse().getmJaaintService().selectEquipmentMsg(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    // 2.根据机构Id出租屋设备信息
    public Observable<IQCloudInfoDto> selectEquipmentInfo(RequestBody body) {
        return RetrofitServiceManager.getInstanse().getmJaaintService().selectEquipmentInfo(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    // 3.根据机构数量和设备数量
    public Observable<IQCloudInfoDto> selectEquipmentInfoNum(RequestBody body) {
        // Independent of the two calls above: none of their results is fed into another here, so
        // callers must combine them themselves.
        return RetrofitServiceManager.getInstanse().getmJaaintService().selectEquipmentInfoNum(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }
}
