/*
 * Declares the cloud's POST calls as RxJava 1 Observables that Retrofit implements. Each call
 * takes its JSON request as a ready-built RequestBody, and Gson turns the reply into the declared
 * type. login, verifyLoginData and requestVerifyCodeURL reply with their own beans. The other
 * calls reply with the IQCloudInfoDto envelope, whose jsonBody the caller parses further.
 */
package com.veldarel.qnex.network.JaRetrofit;

import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.network.bean.respone.login.LoginResponeBean;
import com.veldarel.qnex.network.bean.respone.verifycodeurl.VerifyCodeURLResponseBean;
import com.veldarel.qnex.network.bean.respone.verifylogindata.VerifyLoginDataResponseBean;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The cloud service's calls, relative to the server address (CommonFun.getUrl()).
 */
public interface JaaintService {

    /**
     * Paths have no leading slash, so Retrofit appends them to the path of the base address; a
     * leading slash would drop any path segment in the configured server address.
     */
    @POST("IQCloud/login")
    Observable<LoginResponeBean> login(@Body RequestBody body);

    @POST("IQCloud/getLoginInfo")
    Observable<IQCloudInfoDto> getLoginInfo(@Body RequestBody body);

    @POST("IQCloud/verifyLoginData")
    Observable<VerifyLoginDataResponseBean> verifyLoginData(@Body RequestBody body);

    /**
     * This is the only call without a request body, so Retrofit sends the POST empty.
     */
    @POST("IQCloud/requestVerifyCodeURL")
    Observable<VerifyCodeURLResponseBean> requestVerifyCodeURL();

    @POST("IQCloud/logout")
    Observable<IQCloudInfoDto> logout(@Body RequestBody body);

    @POST("IQCloud/changePassword")
    Observable<IQCloudInfoDto> changePassword(@Body RequestBody body);

    @POST("IQCloud/selectUserDetail")
    Observable<IQCloudInfoDto> selectUserDetail(@Body RequestBody body);

    @POST("IQCloud/updateUserDetailInfo")
    Observable<IQCloudInfoDto> updateUserDetailInfo(@Body RequestBody body);

    @POST("IQCloud/uploadUserHeadImage")
    Observable<IQCloudInfoDto> uploadUserHeadImage(@Body RequestBody body);

    @POST("IQCloud/updateUserHead")
    Observable<IQCloudInfoDto> updateUserHead(@Body RequestBody body);

    @POST("IQCloud/insertFeedback")
    Observable<IQCloudInfoDto> insertFeedback(@Body RequestBody body);

    @POST("IQCloud/updateAccessTokenLifeCycle")
    Observable<IQCloudInfoDto> updateAccessTokenLifeCycle(@Body RequestBody body);

    @POST("IQCloud/selectLiveStreamingRoom")
    Observable<IQCloudInfoDto> selectLiveStreamingRoom(@Body RequestBody body);

    @POST("IQCloud/selectEquipmentMsg")
    Observable<IQCloudInfoDto> selectEquipmentMsg(@Body RequestBody body);

    @POST("IQCloud/selectEquipmentInfo")
    Observable<IQCloudInfoDto> selectEquipmentInfo(@Body RequestBody body);

    @POST("IQCloud/selectEquipmentInfoNum")
    Observable<IQCloudInfoDto> selectEquipmentInfoNum(@Body RequestBody body);

    @POST("IQCloud/selectSoftAppInfo")
    Observable<IQCloudInfoDto> selectSoftAppInfo(@Body RequestBody body);
}
