/*
 * Wraps the account endpoints of the shared Retrofit service. Each method fetches the
 * RetrofitServiceManager singleton at call time, calls the matching service method with the
 * caller's RequestBody, and returns the Observable with its threads set. Nothing is sent until a
 * subscriber subscribes; the request then runs on the IO scheduler, and its result or error
 * arrives on the Android main thread. The methods share no state, so they can be called in any
 * order.
 */
package com.veldarel.qnex.mpv.model;

import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;

import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 账户管理的网络请求类
 */


public class AccountModel {

    // 0.修改密码，
    public Observable<IQCloudInfoDto> changePassword(RequestBody body) {
        // subscribeOn sets where the upstream call is subscribed no matter where it sits in the
        // chain, so placing it after observeOn still moves the request off the main thread.
        return RetrofitServiceManager.getInstanse().getmJaaintService().changePassword(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    // 1.账户信息
    public Observable<IQCloudInfoDto> selectUserDetail(RequestBody body) {

        return RetrofitServiceManager.getInstanse().getmJaaintService().selectUserDetail(body)
                .observeOn(AndroidSchedulers.mainThread()) //这个方法是，当前线程中处理在主线程中进行；
                .subscribeOn(Schedulers.io()); //这个方法是，子线程中处理耗时操作；

    }

    // 2.修改账户信息
    public Observable<IQCloudInfoDto> updateUserDetailInfo(RequestBody body) {

        return RetrofitServiceManager.getInstanse().getmJaaintService().updateUserDetailInfo(body)
                .observeOn(AndroidSchedulers.mainThread()) //这个方法是，当前线程中处理在主线程中进行；
                .subscribeOn(Schedulers.io()); //这个方法是，子线程中处理耗时操作；

    }

    // 3.上传头像
    public Observable<IQCloudInfoDto> uploadUserHeadImage(RequestBody body) {

        return RetrofitServiceManager.getInstanse().getmJaaintService().uploadUserHeadImage(body)
                .observeOn(AndroidSchedulers.mainThread()) //这个方法是，当前线程中处理在主线程中进行；
                .subscribeOn(Schedulers.io()); //这个方法是，子线程中处理耗时操作；

    }

    //4.修改用户头像
    public Observable<IQCloudInfoDto> updateUserHead(RequestBody body) {

        return RetrofitServiceManager.getInstanse().getmJaaintService().updateUserHead(body)
                .observeOn(AndroidSchedulers.mainThread()) //这个方法是，当前线程中处理在主线程中进行；
                .subscribeOn(Schedulers.io()); //这个方法是，子线程中处理耗时操作；

    }

    // 5.意见反馈
    public Observable<IQCloudInfoDto> insertFeedback(RequestBody body) {
        return RetrofitServiceManager.getInstanse().getmJaaintService().insertFeedback(body)
                .observeOn(AndroidSchedulers.mainThread()) //这个方法是，当前线程中处理在主线程中进行；
                .subscribeOn(Schedulers.io()); //这个方法是，子线程中处理耗时操作；
    }

    /**
     * 刷新AccessToken令牌接口
     */
    public Observable<IQCloudInfoDto> updateAccessTokenLifeCycle(RequestBody body) {
        // Each subscription to the returned Observable sends its own request, so subscribing twice
        // refreshes twice.
        return RetrofitServiceManager.getInstanse().getmJaaintService().updateAccessTokenLifeCycle(body)
                .observeOn(AndroidSchedulers.mainThread()) //这个方法是，当前线程中处理在主线程中进行；
                .subscribeOn(Schedulers.io()); //这个方法是，子线程中处理耗时操作；
    }
}
