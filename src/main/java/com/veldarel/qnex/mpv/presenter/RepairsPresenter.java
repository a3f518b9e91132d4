/*
 * Sends equipment lookups for the repairs screen and passes each reply to an IRepairsView. The
 * four request methods follow the same path: tell the view it is loading, put the access token in
 * a head map and the query fields in a body map inside an IQCloudInfoDto, turn that into a JSON
 * request body with Gson, call the matching RepairsModel method and subscribe. A reply's rtnCode
 * decides where it goes: 0 goes to onRepairsSuccess with a tag naming the request, and any other
 * value goes to onRepairsFailed. Request errors go to onRepairsError. Each subscription is passed
 * to addSubscription, and onDestroy clears the model, so no request method may be called after it.
 */
package com.veldarel.qnex.mpv.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.mpv.model.RepairsModel;
import com.veldarel.qnex.mpv.view.IRepairsView;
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

/**
 * 获取保修设备信息
 */

public class RepairsPresenter extends BasePresenter implements IRepairsPresenter {

    /**
     * Created in the constructor and set to null in onDestroy; every request method dereferences
     * it, so each one requires that onDestroy has not run yet.
     */
    RepairsModel model;
    /**
     * Holds the application context taken from the caller's context, so this field never refers to
     * the caller's possibly shorter-lived component.
     */
    Context context;

    public RepairsPresenter(Context context, IRepairsView view) {
        super(context);
        // getApplicationContext is called on the argument, so a null context fails here;
        // super(context) has already received the original context.
        this.context=context.getApplicationContext();
        setView(view);
        model = new RepairsModel();
    }

    /**
     * Looks up equipment by ident and tags a successful reply "selectEquipmentMsgByQR", so the
     * view can tell it apart from selectEquipmentMsgByUpdate, which sends the same body to the
     * same model call.
     */
    @Override
    public void selectEquipmentMsgByQR(String accessToken, String ident) {
        // getView may return null or an object that is not an IRepairsView; in both cases the
        // instanceof test leaves iRepairsView null, onLoading is skipped and the request is still
        // sent.
        IRepairsView iRepairsView = null;
        Object viewobj = getView();
        if (viewobj != null && viewobj instanceof IRepairsView) {
            iRepairsView = (IRepairsView) viewobj;
        }
        if (iRepairsView != null) {
            iRepairsView.onLoading();
        }
        IQCloudInfoDto requestDto = new IQCloudInfoDto();
        // Raw maps are serialized by Gson as plain JSON objects, so the request carries
        // {"accessToken": token} as its head and {"ident": ident} as its body.
        Map jsonHead = new HashMap();
        Map jsonBody = new HashMap();
        jsonHead.put("accessToken", accessToken);
        jsonBody.put("ident", ident);
        requestDto.setJsonHead(jsonHead);
        requestDto.setJsonBody(jsonBody);

        // The whole DTO, with head and body, becomes the JSON text that is posted with the UTF-8
        // JSON media type built on the next lines.
        String jsonStr = new Gson().toJson(requestDto);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, jsonStr);
        // The callbacks hold the presenter only weakly, so a pending request does not keep it
        // reachable; once it is collected, get() returns null and the callbacks stop reaching the
        // view.
        final WeakReference<RepairsPresenter> presenterRef = new WeakReference<>(this);
        // Used with onErrorResumeNext, so a failure from the model call goes through
        // HttpResultFunc before reaching the subscriber, which receives it in onJAError as an
        // ApiException.
        final HttpResultFunc<IQCloudInfoDto> resultFunc = new HttpResultFunc<IQCloudInfoDto>();
        Subscription subscription = model.selectEquipmentMsg(body)
                .onErrorResumeNext(resultFunc)
                .subscribe(new JaSubscriber<IQCloudInfoDto>() {
                    // In Rx an error ends the stream without onCompleted, so this handler calls
                    // the view's onCompleted itself after onRepairsError; the view then gets its
                    // end-of-request call on both the error path and the normal path.
                    @Override
                    protected void onJAError(ApiException e) {
                        RepairsPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IRepairsView iRepairsView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsError(e);
                                iRepairsView.onCompleted();
                            }

                        }
                    }

                    // Runs after onNext on a normal finish and only tells the view the request is
                    // over. The presenter and view are fetched again because either may be gone by
                    // now.
                    @Override
                    public void onCompleted() {
                        RepairsPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IRepairsView iRepairsView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                            if (iRepairsView != null) {
                                iRepairsView.onCompleted();
                            }
                        }
                    }

                    // Unlike the other callbacks, the reply is parsed even when the presenter or
                    // view is gone; only the calls to the view are skipped.
                    @Override
                    public void onNext(IQCloudInfoDto iQCloudInfoDto) {
                        RepairsPresenter presenter = presenterRef.get();
                        IRepairsView iRepairsView = null;
                        if (presenter != null) {
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                        }
                        JsonParser jsonParser = new JsonParser();
                        // The body is written back to JSON text and parsed again, so that its
                        // fields can be read from a JsonObject whatever type getJsonBody returns;
                        // the body must serialize to a JSON object, or getAsJsonObject throws.
                        JsonObject jsonObject = jsonParser.parse(new Gson().toJson(iQCloudInfoDto.getJsonBody())).getAsJsonObject();
                        // getAsInt requires rtnCode to be a number or numeric string, e.g. 0 or
                        // "0"; its value picks the branch below.
                        int code = jsonObject.get("rtnCode").getAsInt();
                        // Only 0 counts as success. For example, rtnCode 3 sends the whole parsed
                        // body to onRepairsFailed, where the view can read the server's own
                        // fields.
                        if (code == 0) {

                            if (iRepairsView != null) {
                                iRepairsView.onRepairsSuccess(jsonObject, "selectEquipmentMsgByQR");
                            }
                        } else {
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsFailed(jsonObject);
                            }
                        }
                    }
                });
        // The subscription is registered after subscribe returns, so a reply that arrives at once
        // has already been handled by the time it is stored.
        addSubscription(subscription);
    }

    /**
     * Builds the same request as selectEquipmentMsgByQR and calls the same model method; only the
     * success tag "selectEquipmentMsgByUpdate" differs.
     */
    @Override
    public void selectEquipmentMsgByUpdate(String accessToken, String ident) {
        IRepairsView iRepairsView = null;
        Object viewobj = getView();
        if (viewobj != null && viewobj instanceof IRepairsView) {
            iRepairsView = (IRepairsView) viewobj;
        }
        if (iRepairsView != null) {
            iRepairsView.onLoading();
        }
        IQCloudInfoDto requestDto = new IQCloudInfoDto();
        Map jsonHead = new HashMap();
        Map jsonBody = new HashMap();
        jsonHead.put("accessToken", accessToken);
        jsonBody.put("ident", ident);
        requestDto.setJsonHead(jsonHead);
        requestDto.setJsonBody(jsonBody);

        String jsonStr = new Gson().toJson(requestDto);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final WeakReference<RepairsPresenter> presenterRef = new WeakReference<>(this);
        final HttpResultFunc<IQCloudInfoDto> resultFunc = new HttpResultFunc<IQCloudInfoDto>();
        // The same selectEquipmentMsg call as the QR lookup, so the server cannot tell the two
        // requests apart.
        Subscription subscription = model.selectEquipmentMsg(body)
                .onErrorResumeNext(resultFunc)
                .subscribe(new JaSubscriber<IQCloudInfoDto>() {
                    // Reports the error and then ends the view's loading state, as in the QR
                    // lookup.
                    @Override
                    protected void onJAError(ApiException e) {
                        RepairsPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IRepairsView iRepairsView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsError(e);
                                iRepairsView.onCompleted();
                            }

                        }
                    }

                    @Override
                    public void onCompleted() {
                        RepairsPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IRepairsView iRepairsView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                            if (iRepairsView != null) {
                                iRepairsView.onCompleted();
                            }
                        }
                    }

                    @Override
                    public void onNext(IQCloudInfoDto iQCloudInfoDto) {
                        RepairsPresenter presenter = presenterRef.get();
                        IRepairsView iRepairsView = null;
                        if (presenter != null) {
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                        }
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(new Gson().toJson(iQCloudInfoDto.getJsonBody())).getAsJsonObject();
                        // A reply with rtnCode 0 is tagged "selectEquipmentMsgByUpdate"; any other
                        // code goes to onRepairsFailed with no tag, so the view cannot tell which
                        // lookup failed.
                        int code = jsonObject.get("rtnCode").getAsInt();
                        if (code == 0) {
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsSuccess(jsonObject, "selectEquipmentMsgByUpdate");
                            }
                        } else {
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsFailed(jsonObject);
                            }
                        }
                    }
                });
        // Registered through addSubscription, like the other requests.
        addSubscription(subscription);
    }

    /**
     * Fetches details for one equipment id through model.selectEquipmentInfo; isDisplay is passed
     * through as given and not checked here.
     */
    @Override
    public void selectEquipmentInfo(String accessToken, String equipmentId, Integer isDisplay) {

        IRepairsView iRepairsView = null;
        Object viewobj = getView();
        if (viewobj != null && viewobj instanceof IRepairsView) {
            iRepairsView = (IRepairsView) viewobj;
        }
        if (iRepairsView != null) {
            iRepairsView.onLoading();
        }
        IQCloudInfoDto requestDto = new IQCloudInfoDto();
        Map jsonHead = new HashMap();
        Map jsonBody = new HashMap();
        jsonHead.put("accessToken", accessToken);
        // The body has two keys, equipmentId and isDisplay, instead of the ident used by the
        // message lookups.
        jsonBody.put("equipmentId", equipmentId);
        jsonBody.put("isDisplay", isDisplay);
        requestDto.setJsonHead(jsonHead);
        requestDto.setJsonBody(jsonBody);

        String jsonStr = new Gson().toJson(requestDto);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final WeakReference<RepairsPresenter> presenterRef = new WeakReference<>(this);
        final HttpResultFunc<IQCloudInfoDto> resultFunc = new HttpResultFunc<IQCloudInfoDto>();
        // Uses the selectEquipmentInfo endpoint rather than selectEquipmentMsg; the error handling
        // and reply parsing are the same as above.
        Subscription subscription = model.selectEquipmentInfo(body)
                .onErrorResumeNext(resultFunc)
                .subscribe(new JaSubscriber<IQCloudInfoDto>() {
                    @Override
                    protected void onJAError(ApiException e) {
                        RepairsPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IRepairsView iRepairsView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsError(e);
                                iRepairsView.onCompleted();
                            }

                        }
                    }

                    @Override
                    public void onCompleted() {
                        RepairsPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IRepairsView iRepairsView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                            if (iRepairsView != null) {
                                iRepairsView.onCompleted();
                            }
                        }
                    }

                    @Override
                    public void onNext(IQCloudInfoDto iQCloudInfoDto) {
                        RepairsPresenter presenter = presenterRef.get();
                        IRepairsView iRepairsView = null;
                        if (presenter != null) {
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                        }
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(new Gson().toJson(iQCloudInfoDto.getJsonBody())).getAsJsonObject();
                        // A reply with rtnCode 0 is tagged "selectEquipmentInfo" before it goes to
                        // the view.
                        int code = jsonObject.get("rtnCode").getAsInt();
                        if (code == 0) {

                            if (iRepairsView != null) {
                                iRepairsView.onRepairsSuccess(jsonObject, "selectEquipmentInfo");
                            }
                        } else {
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsFailed(jsonObject);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Asks for an equipment count with userStyle as the only body field; the reply is handled like
     * the other lookups.
     */
    @Override
    public void selectEquipmentInfoNum(String accessToken, Integer userStyle) {
        IRepairsView iRepairsView = null;
        Object viewobj = getView();
        if (viewobj != null && viewobj instanceof IRepairsView) {
            iRepairsView = (IRepairsView) viewobj;
        }
        if (iRepairsView != null) {
            iRepairsView.onLoading();
        }
        IQCloudInfoDto iQCloudInfo =new IQCloudInfoDto();
        Map jsonHead = new HashMap();
        Map jsonBody = new HashMap();
        jsonHead.put("accessToken", accessToken);
        jsonBody.put("userStyle", userStyle);
        iQCloudInfo.setJsonHead(jsonHead);
        iQCloudInfo.setJsonBody(jsonBody);

        String jsonStr = new Gson().toJson(iQCloudInfo);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final WeakReference<RepairsPresenter> presenterRef = new WeakReference<>(this);
        final HttpResultFunc<IQCloudInfoDto> resultFunc = new HttpResultFunc<IQCloudInfoDto>();
        // Calls model.selectEquipmentInfoNum with the body built above.
        Subscription subscription = model.selectEquipmentInfoNum(body)
                .onErrorResumeNext(resultFunc)
                .subscribe(new JaSubscriber<IQCloudInfoDto>() {
                    @Override
                    protected void onJAError(ApiException e) {
                        RepairsPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IRepairsView iRepairsView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsError(e);
                                iRepairsView.onCompleted();
                            }

                        }
                    }

                    @Override
                    public void onCompleted() {
                        RepairsPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            IRepairsView iRepairsView = null;
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                            if (iRepairsView != null) {
                                iRepairsView.onCompleted();
                            }
                        }
                    }

                    @Override
                    public void onNext(IQCloudInfoDto iQCloudInfoDto) {
                        RepairsPresenter presenter = presenterRef.get();
                        IRepairsView iRepairsView = null;
                        if (presenter != null) {
                            Object o = presenter.getView();
                            if (o != null && o instanceof IRepairsView) {
                                iRepairsView = (IRepairsView) o;
                            }
                        }
                    // Writes the reply body to standard output before parsing, so the body is
                    // serialized twice in this callback.
                    System.out.println("new Gson().toJson(iqCloudInfoRDto.getJsonBody()):   "+ new Gson().toJson(iQCloudInfoDto.getJsonBody()));
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(new Gson().toJson(iQCloudInfoDto.getJsonBody())).getAsJsonObject();
                        int code = jsonObject.get("rtnCode").getAsInt();


                        if (code == 0) {

                            if (iRepairsView != null) {
                                // Success tag for this request; with the other three tags, it lets
                                // one view handle all four replies.
                                iRepairsView.onRepairsSuccess(jsonObject, "selectEquipmentInfoNum");
                            }
                        } else {
                            if (iRepairsView != null) {
                                iRepairsView.onRepairsFailed(jsonObject);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Runs the base cleanup first and then clears the model; afterwards any request method fails
     * when it reaches model.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        model = null;
    }
}
