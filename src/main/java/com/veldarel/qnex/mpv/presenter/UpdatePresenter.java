/*
 * Asks the server for software or app version info of a given type and passes the reply to an
 * IUpdateView. selectSoftAppInfo tells the view it is loading, puts the access token in a head map
 * and the type in a body map inside an IQCloudInfoDto, posts it as JSON through UpdateModel and
 * subscribes. A reply with rtnCode 0 goes to onUpdateSuccess, any other code goes to
 * onUpdateFailed, and request errors go to onUpdateError followed by onCompleted. onDestroy clears
 * the model, so selectSoftAppInfo must not be called after it.
 */
package com.veldarel.qnex.mpv.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.mpv.model.UpdateModel;
import com.veldarel.qnex.mpv.view.IUpdateView;
import com.veldarel.qnex.network.BasePresenter;
import com.veldarel.qnex.network.JaSubscriber;
import com.veldarel.qnex.network.ResultFunc.HttpResultFunc;
import com.veldarel.qnex.network.exception.ApiException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Subscription;

public class UpdatePresenter extends BasePresenter implements IUpdatePresenter {

    /**
     * Set in the constructor and cleared in onDestroy; selectSoftAppInfo dereferences it without a
     * check.
     */
    UpdateModel model;
    Context context;

    public UpdatePresenter(Context context, IUpdateView view) {
        super(context);
        this.context=context.getApplicationContext();
        setView(view);
        model = new UpdateModel();
    }

    /**
     * type is written into the body unchecked and sent as given.
     */
    @Override
    public void selectSoftAppInfo(String accessToken, Integer type) {

        // If getView returns null or a non-IUpdateView, onLoading is skipped but the request still
        // goes out.
        IUpdateView iUpdateView = null;
        Object viewobj = getView();
        if (viewobj != null && viewobj instanceof IUpdateView) {
            iUpdateView = (IUpdateView) viewobj;
        }
        if (iUpdateView != null) {
            iUpdateView.onLoading();
        }
        IQCloudInfoDto iqCloudInfo = new IQCloudInfoDto();
        Map jsonHead = new HashMap();
        Map jsonBody = new HashMap();
        jsonHead.put("accessToken", accessToken);
        jsonBody.put("type", type);
        iqCloudInfo.setJsonHead(jsonHead);
        iqCloudInfo.setJsonBody(jsonBody);

        String jsonStr = new Gson().toJson(iqCloudInfo);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, jsonStr);
        // The callbacks reach the presenter through a weak reference, so an unfinished request
        // does not keep it reachable.
        final WeakReference<UpdatePresenter> presenterRef = new WeakReference<>(this);
        final HttpResultFunc<IQCloudInfoDto> resultFunc = new HttpResultFunc<IQCloudInfoDto>();
        Subscription subscription = model.selectSoftAppInfo(body)
                .onErrorResumeNext(resultFunc)
                .subscribe(new JaSubscriber<IQCloudInfoDto>() {
                    // The view's onCompleted is called after onUpdateError because an Rx error
                    // ends the stream without calling onCompleted.
                    @Override
                    protected void onJAError(ApiException e) {
                        UpdatePresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IUpdateView iUpdateView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IUpdateView) {
                                iUpdateView = (IUpdateView) o;
                            }
                            if (iUpdateView != null) {
                                iUpdateView.onUpdateError(e);
                                iUpdateView.onCompleted();
                            }

                        }
                    }

                    @Override
                    public void onCompleted() {
                        UpdatePresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IUpdateView iUpdateView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IUpdateView) {
                                iUpdateView = (IUpdateView) o;
                            }
                            if (iUpdateView != null) {
                                iUpdateView.onCompleted();
                            }
                        }
                    }

                    @Override
                    public void onNext(IQCloudInfoDto iQCloudInfoDto) {
                        UpdatePresenter presenter = presenterRef.get();
                        IUpdateView iUpdateView = null;
                        if (presenter != null) {
                            Object o = presenter.getView();
                            if (o != null && o instanceof IUpdateView) {
                                iUpdateView = (IUpdateView) o;
                            }
                        }
                        // Prints the raw reply body to standard output before it is parsed.
                        System.out.println("=====================");
                        System.out.println("new Gson().toJson(iqCloudInfoRDto.getJsonBody()):   "+ new Gson().toJson(iQCloudInfoDto.getJsonBody()));
                        JsonParser jsonParser = new JsonParser();
                        // The body is turned into JSON text and parsed into a JsonObject; rtnCode
                        // must be present and numeric for getAsInt.
                        JsonObject jsonObject = jsonParser.parse(new Gson().toJson(iQCloudInfoDto.getJsonBody())).getAsJsonObject();
                        int code = jsonObject.get("rtnCode").getAsInt();

                        System.out.println("=====================");
                        System.out.println("rtnCode:   "+ code);

                        // Only 0 is success. For example, rtnCode 2 passes the whole parsed body
                        // to onUpdateFailed.
                        if (code == 0) {
                            if (iUpdateView != null) {
                                iUpdateView.onUpdateSuccess(jsonObject);
                            }
                        } else {
                            if (iUpdateView != null) {
                                iUpdateView.onUpdateFailed(jsonObject);
                            }
                        }
                    }
                });
        addSubscription(subscription);

    }

    /**
     * Runs the base cleanup first and then clears the model.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        model = null;
    }
}
