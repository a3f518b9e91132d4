/*
 * Queries app version information from the shared Retrofit service, sending the caller's
 * RequestBody as is. It returns an Observable that runs on the IO scheduler and reports on the
 * main thread.
 */
package com.veldarel.qnex.mpv.model;

import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;

import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 检测软件更新Model类
 */


public class UpdateModel {
    // 1.查询软件App版本
    public Observable<IQCloudInfoDto> selectSoftAppInfo(RequestBody body) {
        return RetrofitServiceManager.getInstanse().getmJaaintService().selectSoftAppInfo(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }
}
