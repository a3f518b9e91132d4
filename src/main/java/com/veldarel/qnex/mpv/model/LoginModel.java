/*
 * Wraps the login-related endpoints of the shared Retrofit service with the same thread setup:
 * requests run on the IO scheduler once subscribed, and results arrive on the Android main thread.
 * Unlike the other models, three methods here return dedicated response beans instead of the
 * generic IQCloudInfoDto. Callers therefore get typed results for login, the login-data check and
 * the verify-code URL.
 */
package com.veldarel.qnex.mpv.model;

import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;
import com.veldarel.qnex.network.bean.respone.login.LoginResponeBean;
import com.veldarel.qnex.network.bean.respone.verifycodeurl.VerifyCodeURLResponseBean;
import com.veldarel.qnex.network.bean.respone.verifylogindata.VerifyLoginDataResponseBean;

import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录界面网络请求类
 */

public class LoginModel {
    // 0.普通的登录接口
    public Observable<IQCloudInfoDto> getLoginInfo(RequestBody body) {

        return RetrofitServiceManager.getInstanse().getmJaaintService().getLoginInfo(body)
                .observeOn(AndroidSchedulers.mainThread()) //这个方法是，当前线程中处理在主线程中进行；
                .subscribeOn(Schedulers.io()); //这个方法是，子线程中处理耗时操作；
    }


    //1.登录功能
    public Observable<LoginResponeBean> login(RequestBody body) {
        return RetrofitServiceManager.getInstanse().getmJaaintService().login(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    //2.验证登陆数据接口
    public Observable<VerifyLoginDataResponseBean> verifyLoginData(RequestBody body) {

        return RetrofitServiceManager.getInstanse().getmJaaintService().verifyLoginData(body)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    //3.获取验证码的请求方法
    public Observable<VerifyCodeURLResponseBean> requestVerifyCodeURL() {

        // The only call in these models that takes no RequestBody, so the request carries nothing
        // from the caller each time it is subscribed.
        return RetrofitServiceManager.getInstanse().getmJaaintService().requestVerifyCodeURL()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    //4.退出登录接口
    public Observable<IQCloudInfoDto> logout(RequestBody body) {
        return RetrofitServiceManager.getInstanse().getmJaaintService().logout(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
