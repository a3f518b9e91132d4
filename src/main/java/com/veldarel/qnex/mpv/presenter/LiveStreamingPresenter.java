/*
 * Fetches the live-streaming list for an access token and forwards the outcome to an
 * ILiveStreamingView. selectLiveStreamingList wraps the token in an IQCloudInfoDto header,
 * serializes it with Gson into a JSON request body and hands it to LiveStreamingModel. The
 * resulting Observable goes through HttpResultFunc on error and then to an anonymous JaSubscriber.
 * That subscriber reaches the presenter only through a WeakReference, and each callback looks the
 * view up again from it. onDestroy clears the model, so no request may be started after it.
 */
package com.veldarel.qnex.mpv.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.mpv.model.LiveStreamingModel;
import com.veldarel.qnex.mpv.view.ILiveStreamingView;
import com.veldarel.qnex.network.BasePresenter;
import com.veldarel.qnex.network.JaSubscriber;
import com.veldarel.qnex.network.ResultFunc.HttpResultFunc;
import com.veldarel.qnex.network.exception.ApiException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LiveStreamingPresenter extends BasePresenter implements ILiveStreamingPresenter {

    Context context;
    LiveStreamingModel model;

    public LiveStreamingPresenter(Context context,
                                  ILiveStreamingView view) {
        super(context);
        // Keeps the application context rather than the caller's, so this field never holds a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        setView(view);

        model = new LiveStreamingModel(); //模型层
    }


    @Override
    public void selectLiveStreamingList(String accessTocken) {

        // getView returns Object; anything that is not an ILiveStreamingView is treated as no
        // view, and onLoading is then skipped.
        Object o = getView();
        ILiveStreamingView v = null;
        if (o != null && o instanceof ILiveStreamingView) {
            v = (ILiveStreamingView) o;
        }
        if (v != null) {
            v.onLoading();
        }

        // The envelope carries the token in jsonHead under "accessToken" and an empty map as
        // jsonBody, so the JSON sent always contains an empty body object.
        final IQCloudInfoDto iq = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap();
        Map<String, Object> map = new HashMap();

        head.put("accessToken", accessTocken);
        iq.setJsonHead(head);
        iq.setJsonBody(map);

        String s = new Gson().toJson(iq);
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);

        // The subscriber holds the presenter only weakly, so a pending request does not keep it
        // reachable; once it is collected, every callback below does nothing.
        final WeakReference<LiveStreamingPresenter> hostRef = new WeakReference(this);
        HttpResultFunc<IQCloudInfoDto> funcResultData = new HttpResultFunc();

        JaSubscriber<IQCloudInfoDto> subscriber =
                new JaSubscriber<IQCloudInfoDto>() {

                    // On an API error the view is only told that the request ended through
                    // onCompleted; no failure callback carries the exception.
                    @Override
                    protected void onJAError(ApiException ex) {
                        LiveStreamingPresenter host = hostRef.get();

                        if (host != null) {
                            Object obj = host.getView();
                            ILiveStreamingView liveStreamingView = null;
                            if (obj != null && obj instanceof ILiveStreamingView) {
                                liveStreamingView = (ILiveStreamingView) obj;
                            }

                            if (liveStreamingView != null) {

                                liveStreamingView.onCompleted();

                            }


                        }

                    }

                    @Override
                    public void onCompleted() {

                        LiveStreamingPresenter host = hostRef.get();

                        if (host != null) {
                            Object obj = host.getView();
                            ILiveStreamingView liveStreamingView = null;
                            if (obj != null && obj instanceof ILiveStreamingView) {
                                liveStreamingView = (ILiveStreamingView) obj;
                            }

                            if (liveStreamingView != null) {

                                liveStreamingView.onCompleted();

                            }

                        }


                    }

                    @Override
                    public void onNext(IQCloudInfoDto iQCloudInfoDto) {

                        LiveStreamingPresenter host = hostRef.get();
                        ILiveStreamingView liveStreamingView = null;
                        if (host != null) {

                            Object obj = host.getView();
                            if (obj != null && obj instanceof ILiveStreamingView) {
                                liveStreamingView = (ILiveStreamingView) obj;

                            }

                        }

                        // Re-serializes the response jsonBody with Gson and parses it back so that
                        // fields can be read as a JsonObject; this runs even when the presenter or
                        // view is gone.
                        JsonParser parser = new JsonParser();
                        JsonObject rootJson = parser.parse(new Gson().toJson(iQCloudInfoDto.getJsonBody())).getAsJsonObject();//获取Json对象


                        // rtnCode 0 selects the success callback and any other value the failure
                        // callback, and both receive the whole parsed body.
                        int rtnCode = rootJson.get("rtnCode").getAsInt();
                        if (rtnCode == 0) {
                            if (liveStreamingView != null) {

                                // The second argument tags the result with the request name, so a
                                // view that handles several requests can tell which one answered.
                                liveStreamingView.onLiveStreamingSuccess(rootJson, "selectLiveStreamingList");
                            }
                        } else {

                            if (liveStreamingView != null) {

                                liveStreamingView.onLiveStreamingFailed(rootJson);
                            }

                        }



                    }

                };

        // The subscription is passed to the base class's addSubscription so that it is kept
        // together with the presenter's other requests.
        addSubscription(
                model.selectLiveStreamingRoom(body)
                        .onErrorResumeNext(funcResultData)
                        .subscribe(subscriber)
        );

    }



    @Override
    public void onDestroy() {

        super.onDestroy();
        // Every request method dereferences model, so none of them may run after this point.
        model = null;
    }


}
