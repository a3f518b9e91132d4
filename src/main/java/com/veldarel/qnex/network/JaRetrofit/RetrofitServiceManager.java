/*
 * Holds one process-wide Retrofit service for the cloud. getmJaaintService builds it on first use,
 * and the service keeps the address it was built with until init() is called again.
 */
package com.veldarel.qnex.network.JaRetrofit;

import com.veldarel.qnex.utils.CommonFun;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the cloud service (Retrofit on OkHttp, RxJava 1, Gson) against CommonFun.getUrl();
 * init() builds it again after the server address changes.
 */
public class RetrofitServiceManager {

    private static final int TIMEOUT_SECONDS = 15;

    private static RetrofitServiceManager instance;

    private JaaintService mJaaintService;

    /**
     * Lazy singleton; the method is synchronized so two threads cannot each create an instance.
     */
    public static synchronized RetrofitServiceManager getInstanse() {
        if (instance == null) {
            instance = new RetrofitServiceManager();
        }
        return instance;
    }

    public synchronized void init() {
        String url = CommonFun.getUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        // A fresh client is built each time. Connect, read and write each time out after 15 s, and
        // ExceptionEngine reports such a failure as TIMEOUT_ERROR.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        mJaaintService = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(JaaintService.class);
    }

    public synchronized JaaintService getmJaaintService() {
        if (mJaaintService == null) {
            init();
        }
        return mJaaintService;
    }
}
