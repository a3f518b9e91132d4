/*
 * Sends account requests on behalf of an IAccountView and routes each reply back to it. Each
 * request method builds a body and hands it to the matching AccountModel call. For every method
 * except the avatar upload, that body is an IQCloudInfoDto serialized to JSON by Gson, with the
 * access token in its head map. The model's observable passes through onErrorResumeNext with an
 * HttpResultFunc, is subscribed with a JaSubscriber, and the subscription is passed to
 * addSubscription. The subscriber reaches the view only through a weak reference to this
 * presenter: a reply with rtnCode 0 goes to onAccountSuccess tagged with one of the name
 * constants, any other code to onAccountFailed, and an ApiException to onAccountError. onDestroy
 * clears the model, so requests belong between construction and onDestroy.
 */
package com.veldarel.qnex.mpv.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldarel.common.EncoderHandler;
import com.veldarel.qnex.mpv.dto.AccountDto;
import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.mpv.dto.InsertFeedback;
import com.veldarel.qnex.mpv.model.AccountModel;
import com.veldarel.qnex.mpv.view.IAccountView;
import com.veldarel.qnex.network.BasePresenter;
import com.veldarel.qnex.network.JaSubscriber;
import com.veldarel.qnex.network.ResultFunc.HttpResultFunc;
import com.veldarel.qnex.network.exception.ApiException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * getView, setView and addSubscription come from BasePresenter; the IAccountPresenter methods are
 * the only public entry points for requests.
 */
public class AccountPresenter extends BasePresenter
        implements IAccountPresenter {

    /**
     * Supplies one observable per request kind. It is assigned in the constructor and set to null
     * in onDestroy, and every request method dereferences it, so none may be called after
     * onDestroy.
     */
    AccountModel model;

    /**
     * Holds the application context obtained from the constructor argument, not the argument
     * itself.
     */
    Context context;

    /**
     * The view passed here is reached later only through getView() behind an instanceof
     * IAccountView check, so a view of another type silently receives no callbacks.
     */
    public AccountPresenter(Context context,IAccountView iAccountView) {
        super(context);
        this.context = context.getApplicationContext();
        setView(iAccountView);

        model = new AccountModel();
    }

    /**
     * Operation tags passed as the second argument of onAccountSuccess, so one view callback can
     * tell which request succeeded. Each request method passes its own tag, for example
     * selectUserDetail passes SELECTUSERDETAIL.
     */
    public static final String UPDATEUSERPASSWORD = "updateUserPassword";
    public static final String SELECTUSERDETAIL = "selectUserDetail";
    public static final String UPDATEUSERDETAILINFO = "updateUserDetailInfo";
    public static final String UPLOADUSERHEADIMAGE = "uploadUserHeadImage";
    public static final String UPDATEUSERHEAD = "updateUserHead";
    public static final String INSERTFEEDBACK = "insertFeedBack";
    public static final String UPDATEACCESSTOKENLIFECYCLE = "updateAccessTokenLifeCycle";

    /**
     * 修改登录密码
     *
     * @param accessToken
     * @param oldPassword
     * @param newPassword
     * @param surePassword
     */
    @Override
    public void updateUserPassword(String accessToken, String oldPassword, String newPassword, String surePassword) {
        // The view is looked up once before validation. With no attached IAccountView, error codes
        // and the loading call are skipped, but a valid request is still sent.
        IAccountView view = null;
        if (getView() != null && getView() instanceof IAccountView) {
            view = (IAccountView) getView();
        }
        // Checks run in order and stop at the first failure: code 0 for a null or blank old
        // password, code 1 for a null or blank new or confirm password, code 2 when new and
        // confirm differ. For example, old "a", new "" and confirm "b" gives code 1, not 2.
        if (oldPassword == null || "".equals(oldPassword.trim())) {
            if (view != null)
                view.onPasswordError(0);
        } else if (newPassword == null || "".equals(newPassword.trim()) || surePassword == null
                || "".equals(surePassword.trim())) {
            if (view != null)
                view.onPasswordError(1);
        } else {
            // The match is tested on the untrimmed strings. New "pw " and confirm "pw" therefore
            // give code 2 even though their trimmed values are equal.
            if (!newPassword.equals(surePassword)) {
                if (view != null)
                    view.onPasswordError(2);
                return;
            }

            // Loading is signalled only after every check has passed, so a rejected input never
            // triggers onLoading.
            if (view != null)
                view.onLoading();

            // Each password is trimmed before it is passed to EncoderHandler.encode, and only the
            // encoded results are placed in the body, so surrounding spaces never reach the
            // request.
            final String passwordOld = EncoderHandler.encode(null, oldPassword.trim());
            final String passwordNew = EncoderHandler.encode(null, newPassword.trim());
            final String passwordSure = EncoderHandler.encode(null, surePassword.trim());

            IQCloudInfoDto infoDto = new IQCloudInfoDto();
            Map<String, Object> head = new HashMap<String, Object>();
            Map<String, Object> body = new HashMap<String, Object>();
            // The token goes in the head; the three passwords go in the body under oldPassword,
            // newPassword1 and newPassword2.
            head.put("accessToken", accessToken);
            body.put("oldPassword", passwordOld);
            body.put("newPassword1", passwordNew);
            body.put("newPassword2", passwordSure);
            infoDto.setJsonHead(head);
            infoDto.setJsonBody(body);

            String json = new Gson().toJson(infoDto);

            // The DTO's JSON is sent as a UTF-8 application/json request body, the same form every
            // request here uses except the avatar upload.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            // The callbacks below hold the presenter only weakly, so a pending request does not
            // keep it reachable. If the presenter has been collected or its view detached, no view
            // method is called.
            final WeakReference<AccountPresenter> presenterWeakReference = new WeakReference<AccountPresenter>(this);
            HttpResultFunc<IQCloudInfoDto> httpResultFunc = new HttpResultFunc<IQCloudInfoDto>();
            JaSubscriber<IQCloudInfoDto> jaSubscriber = new JaSubscriber<IQCloudInfoDto>() {
                @Override
                public void onNext(IQCloudInfoDto iqCloudInfoDto) {
                    // The view is looked up again at delivery time, not reused from before the
                    // request, because it may have changed or gone away while the call was in
                    // flight.
                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    JsonParser jsonParser = new JsonParser();
                    // The reply body is serialized back to JSON and parsed into a JsonObject, so
                    // its fields can be read by name whatever its declared type.
                    JsonObject jsonBody = jsonParser.parse(new Gson().toJson(iqCloudInfoDto.getJsonBody())).getAsJsonObject();

                    // rtnCode 0 means success. Any other value, for example 1, hands the whole
                    // body to onAccountFailed so the view gets the complete reply.
                    if (jsonBody.get("rtnCode").getAsInt() == 0) {
                        if (view != null)
                            view.onAccountSuccess(jsonBody, UPDATEUSERPASSWORD);
                    } else {
                        if (view != null)
                            view.onAccountFailed(jsonBody);
                    }

                }

                @Override
                protected void onJAError(ApiException e) {
                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    // On an ApiException the view gets onAccountError followed by onCompleted, so
                    // it receives onCompleted on the error path as well as on normal completion.
                    if (view != null) {
                        view.onAccountError(e);
                        view.onCompleted();
                    }
                }

                @Override
                public void onCompleted() {
                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    if (view != null) {
                        view.onCompleted();
                    }
                }
            };
            // Errors from the model's stream pass through httpResultFunc before reaching the
            // subscriber; the resulting Subscription is registered with BasePresenter through
            // addSubscription.
            addSubscription(model.changePassword(requestBody).onErrorResumeNext(httpResultFunc).subscribe(jaSubscriber));
        }
    }

    /**
     * 查询用户信息
     *
     * @param accessToken
     */
    @Override
    public void selectUserDetail(String accessToken) {
        // There is no input validation here: loading is signalled at once, whatever the token.
        IAccountView view = null;
        if (getView() != null && getView() instanceof IAccountView) {
            view = (IAccountView) getView();
        }
        if (view != null)
            view.onLoading();
        IQCloudInfoDto infoDto = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap<String, Object>();
        // The request carries only the access token in its head; no body is set on the DTO.
        head.put("accessToken", accessToken);
        infoDto.setJsonHead(head);

        String json = new Gson().toJson(infoDto);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final WeakReference<AccountPresenter> presenterWeakReference = new WeakReference<AccountPresenter>(this);
        HttpResultFunc<IQCloudInfoDto> httpResultFunc = new HttpResultFunc<IQCloudInfoDto>();
        JaSubscriber<IQCloudInfoDto> jaSubscriber = new JaSubscriber<IQCloudInfoDto>() {
            @Override
            public void onNext(IQCloudInfoDto iqCloudInfoDto) {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                Gson gson = new Gson();
                // This handler converts the body with Gson.fromJson into a JsonObject instead of
                // JsonParser. It yields the same field structure, so the rtnCode check below works
                // the same way.
                JsonObject jsonBody = gson.fromJson(new Gson().toJson(iqCloudInfoDto.getJsonBody()), JsonObject.class);

                // On success the view receives the full detail body, tagged SELECTUSERDETAIL, and
                // reads the user's fields from it.
                if (jsonBody.get("rtnCode").getAsInt() == 0) {
                    if (view != null)
                        view.onAccountSuccess(jsonBody, SELECTUSERDETAIL);
                } else {
                    if (view != null)
                        view.onAccountFailed(jsonBody);
                }


            }

            @Override
            protected void onJAError(ApiException e) {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                // The error path here matches the other requests: onAccountError then onCompleted,
                // both only when a view is still attached.
                if (view != null) {
                    view.onAccountError(e);
                    view.onCompleted();
                }
            }

            @Override
            public void onCompleted() {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                if (view != null) {
                    view.onCompleted();
                }
            }
        };
        // Routed to AccountModel.selectUserDetail; no extra transformation is applied beyond the
        // shared error handling.
        addSubscription(model.selectUserDetail(requestBody).onErrorResumeNext(httpResultFunc).subscribe(jaSubscriber));

    }

    /**
     * 修改用户信息
     *
     * @param accessToken
     * @param userHead
     * @param userName
     * @param idCard
     * @param email
     * @param mobile
     */
    @Override
    public void updateUserDetailInfo(String accessToken, String userHead, String userName, String idCard, String email, String mobile) {
        IAccountView view = null;
        if (getView() != null && getView() instanceof IAccountView) {
            view = (IAccountView) getView();
        }
        if (view != null)
            view.onLoading();
        IQCloudInfoDto infoDto = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap<String, Object>();
        head.put("accessToken", accessToken);
        // The body is an AccountDto filled from the five arguments. With Gson's default settings a
        // null argument is left out of the JSON rather than sent as null, so callers can pass null
        // for fields they don't set.
        AccountDto accountUserDto = new AccountDto();
        accountUserDto.setUserHead(userHead);
        accountUserDto.setUserNameDefined(userName);
        accountUserDto.setIdCardNumber(idCard);
        accountUserDto.setEmail(email);
        accountUserDto.setMobilePhone(mobile);

        infoDto.setJsonHead(head);
        // Unlike the password request, the body is a typed DTO rather than a map, so the JSON keys
        // come from AccountDto's fields.
        infoDto.setJsonBody(accountUserDto);

        String json = new Gson().toJson(infoDto);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final WeakReference<AccountPresenter> presenterWeakReference = new WeakReference<AccountPresenter>(this);
        HttpResultFunc<IQCloudInfoDto> httpResultFunc = new HttpResultFunc<IQCloudInfoDto>();
        JaSubscriber<IQCloudInfoDto> jaSubscriber = new JaSubscriber<IQCloudInfoDto>() {
            @Override
            public void onNext(IQCloudInfoDto iqCloudInfoDto) {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonBody = jsonParser.parse(new Gson().toJson(iqCloudInfoDto.getJsonBody())).getAsJsonObject();

                if (jsonBody.get("rtnCode").getAsInt() == 0) {
                    // Tagged UPDATEUSERDETAILINFO so the view can tell this success apart from a
                    // detail query, which also returns a body with rtnCode.
                    if (view != null)
                        view.onAccountSuccess(jsonBody, UPDATEUSERDETAILINFO);
                } else {
                    if (view != null)
                        view.onAccountFailed(jsonBody);
                }

            }

            @Override
            protected void onJAError(ApiException e) {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                if (view != null) {
                    view.onAccountError(e);
                    view.onCompleted();
                }
            }

            @Override
            public void onCompleted() {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                if (view != null) {
                    view.onCompleted();
                }
            }
        };
        // The JSON body is handed to AccountModel.updateUserDetailInfo and subscribed the same way
        // as the other requests.
        addSubscription(model.updateUserDetailInfo(requestBody).onErrorResumeNext(httpResultFunc).subscribe(jaSubscriber));

    }

    /**
     * 上传用户头像
     *
     * @param accessToken
     * @param file
     */
    @Override
    public void uploadUserHeadImage(String accessToken, File file) {
        IAccountView view = null;
        if (getView() != null && getView() instanceof IAccountView) {
            view = (IAccountView) getView();
        }
        if (view != null)
            view.onLoading();
        IQCloudInfoDto infoDto = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap<String, Object>();
        head.put("accessToken", accessToken);
        infoDto.setJsonHead(head);

        // Any exception thrown while building the multipart body or subscribing is caught and
        // printed, so the caller never sees it thrown.
        try {
            // The image is sent as multipart form data with a single part named userHead, file
            // name userHead.jpg and type image/jpg, whatever the File's own name or format.
            MultipartBody.Builder builder = new MultipartBody.Builder().
                    setType(MultipartBody.FORM).
                    addPart(Headers.of("Content-Disposition", "form-data; name=\"userHead\";filename=\"userHead.jpg\""),
                            RequestBody.create(MediaType.parse("image/jpg"), file));
            MultipartBody build = builder.build();

            final WeakReference<AccountPresenter> presenterWeakReference = new WeakReference<AccountPresenter>(this);
            HttpResultFunc<IQCloudInfoDto> httpResultFunc = new HttpResultFunc<IQCloudInfoDto>();
            JaSubscriber<IQCloudInfoDto> jaSubscriber = new JaSubscriber<IQCloudInfoDto>() {
                @Override
                public void onNext(IQCloudInfoDto iqCloudInfoDto) {
                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonBody = jsonParser.parse(new Gson().toJson(iqCloudInfoDto.getJsonBody())).getAsJsonObject();

                    if (jsonBody.get("rtnCode").getAsInt() == 0) {
                        // Tagged UPLOADUSERHEADIMAGE; the view receives the upload reply body as
                        // it came back.
                        if (view != null)
                            view.onAccountSuccess(jsonBody, UPLOADUSERHEADIMAGE);
                    } else {
                        if (view != null)
                            view.onAccountFailed(jsonBody);
                    }

                }

                @Override
                protected void onJAError(ApiException e) {
                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    if (view != null) {
                        view.onAccountError(e);
                        view.onCompleted();
                    }
                }

                @Override
                public void onCompleted() {
                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    if (view != null) {
                        view.onCompleted();
                    }
                }
            };
            // Unlike the JSON requests, the model is given the MultipartBody itself, and only the
            // image part is sent.
            addSubscription(model.uploadUserHeadImage(build).onErrorResumeNext(httpResultFunc).subscribe(jaSubscriber));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改用户头像
     *
     * @param accessToken
     * @param userHead
     */
    @Override
    public void updateUserHead(String accessToken, String userHead) {
        IAccountView view = null;
        if (getView() != null && getView() instanceof IAccountView) {
            view = (IAccountView) getView();
        }
        if (view != null)
            view.onLoading();
        IQCloudInfoDto infoDto = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap<String, Object>();
        head.put("accessToken", accessToken);
        // Only the userHead string goes in the body, under the key userHead; this request carries
        // no image bytes, unlike uploadUserHeadImage.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userHead", userHead);
        infoDto.setJsonHead(head);
        infoDto.setJsonBody(body);

        String json = new Gson().toJson(infoDto);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final WeakReference<AccountPresenter> presenterWeakReference = new WeakReference<AccountPresenter>(this);
        HttpResultFunc<IQCloudInfoDto> httpResultFunc = new HttpResultFunc<IQCloudInfoDto>();
        JaSubscriber<IQCloudInfoDto> jaSubscriber = new JaSubscriber<IQCloudInfoDto>() {
            @Override
            public void onNext(IQCloudInfoDto iqCloudInfoDto) {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonBody = jsonParser.parse(new Gson().toJson(iqCloudInfoDto.getJsonBody())).getAsJsonObject();

                if (jsonBody.get("rtnCode").getAsInt() == 0) {
                    if (view != null)
                        view.onAccountSuccess(jsonBody, UPDATEUSERHEAD);
                } else {
                    if (view != null)
                        view.onAccountFailed(jsonBody);
                }

            }

            @Override
            protected void onJAError(ApiException e) {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                if (view != null) {
                    view.onAccountError(e);
                    view.onCompleted();
                }
            }

            @Override
            public void onCompleted() {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                if (view != null) {
                    view.onCompleted();
                }
            }
        };
        // Routed to AccountModel.updateUserHead with the JSON body.
        addSubscription(model.updateUserHead(requestBody).onErrorResumeNext(httpResultFunc).subscribe(jaSubscriber));

    }

    /**
     * 反馈信息
     * @param accessToken
     * @param insertFeedback
     */
    @Override
    public void insertFeedback(String accessToken, InsertFeedback insertFeedback) {
        IAccountView view = null;
        if (getView() != null && getView() instanceof IAccountView) {
            view = (IAccountView) getView();
        }
        if (view != null)
            view.onLoading();
        IQCloudInfoDto infoDto = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap<String, Object>();
        head.put("accessToken", accessToken);
        infoDto.setJsonHead(head);
        // The InsertFeedback object itself becomes the body, so Gson writes its fields directly as
        // the body's JSON keys.
        infoDto.setJsonBody(insertFeedback);

        String json = new Gson().toJson(infoDto);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        try {
            final WeakReference<AccountPresenter> presenterWeakReference = new WeakReference<AccountPresenter>(this);
            HttpResultFunc<IQCloudInfoDto> httpResultFunc = new HttpResultFunc<IQCloudInfoDto>();
            JaSubscriber<IQCloudInfoDto> jaSubscriber = new JaSubscriber<IQCloudInfoDto>() {
                @Override
                public void onNext(IQCloudInfoDto iqCloudInfoDto) {
                    System.out.println("onAccountFailed2" + new Gson().toJson(iqCloudInfoDto));

                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonBody = jsonParser.parse(new Gson().toJson(iqCloudInfoDto.getJsonBody())).getAsJsonObject();

                    if (jsonBody.get("rtnCode").getAsInt() == 0) {
                        if (view != null)
                            view.onAccountSuccess(jsonBody, INSERTFEEDBACK);
                    } else {
                        if (view != null)
                            view.onAccountFailed(jsonBody);
                    }

                }

                @Override
                protected void onJAError(ApiException e) {
                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    if (view != null) {
                        view.onAccountError(e);
                        view.onCompleted();
                    }
                }

                @Override
                public void onCompleted() {
                    AccountPresenter accountPresenter = presenterWeakReference.get();
                    IAccountView view = null;
                    if (accountPresenter != null) {
                        Object o = accountPresenter.getView();
                        if (o != null && o instanceof IAccountView) {
                            view = (IAccountView) o;
                        }
                    }
                    if (view != null) {
                        view.onCompleted();
                    }
                }
            };
            // Routed to AccountModel.insertFeedback.
            addSubscription(model.insertFeedback(requestBody).onErrorResumeNext(httpResultFunc).subscribe(jaSubscriber));
        }catch (Exception ex){

        }
    }

    /**
     * 延长登录寿命
     * @param accessToken
     */
    @Override
    public void updateAccessTokenLifeCycle(String accessToken) {
        IAccountView view = null;
        if (getView() != null && getView() instanceof IAccountView) {
            view = (IAccountView) getView();
        }
        if (view != null)
            view.onLoading();
        IQCloudInfoDto infoDto = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap<String, Object>();
        head.put("accessToken", accessToken);
        infoDto.setJsonHead(head);
        // The token is sent twice: in the head, as in every JSON request here, and also in the
        // body under the same key.
        Map<String,Object> body = new HashMap<>();
        body.put("accessToken", accessToken);

        infoDto.setJsonBody(body);

        String json = new Gson().toJson(infoDto);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final WeakReference<AccountPresenter> presenterWeakReference = new WeakReference<AccountPresenter>(this);
        HttpResultFunc<IQCloudInfoDto> httpResultFunc = new HttpResultFunc<IQCloudInfoDto>();
        JaSubscriber<IQCloudInfoDto> jaSubscriber = new JaSubscriber<IQCloudInfoDto>() {
            @Override
            public void onNext(IQCloudInfoDto iqCloudInfoDto) {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonBody = jsonParser.parse(new Gson().toJson(iqCloudInfoDto.getJsonBody())).getAsJsonObject();

                if (jsonBody.get("rtnCode").getAsInt() == 0) {
                    if (view != null)
                        view.onAccountSuccess(jsonBody, UPDATEACCESSTOKENLIFECYCLE);
                } else {
                    if (view != null)
                        view.onAccountFailed(jsonBody);
                }

            }

            @Override
            protected void onJAError(ApiException e) {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                if (view != null) {
                    view.onAccountError(e);
                    view.onCompleted();
                }
            }

            @Override
            public void onCompleted() {
                AccountPresenter accountPresenter = presenterWeakReference.get();
                IAccountView view = null;
                if (accountPresenter != null) {
                    Object o = accountPresenter.getView();
                    if (o != null && o instanceof IAccountView) {
                        view = (IAccountView) o;
                    }
                }
                if (view != null) {
                    view.onCompleted();
                }
            }
        };
        // Routed to AccountModel.updateAccessTokenLifeCycle with the JSON body.
        addSubscription(model.updateAccessTokenLifeCycle(requestBody).onErrorResumeNext(httpResultFunc).subscribe(jaSubscriber));

    }

    /**
     * BasePresenter's teardown runs first, then the model is released. Callbacks still pending
     * afterwards touch the view only through the weak reference, never the model.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        model = null;
    }
}
