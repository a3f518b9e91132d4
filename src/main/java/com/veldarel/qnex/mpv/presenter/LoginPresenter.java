/*
 * Drives the login screen's network work: loading account info, checking a user name, logging in,
 * fetching the verification-code URL and logging out, with each result reported to an ILoginView.
 * Every request follows the same path: build a Gson-serialized JSON body, call the matching
 * LoginModel method, route errors through HttpResultFunc, and subscribe an anonymous JaSubscriber
 * that reaches the presenter only through a WeakReference. login validates its input on the
 * calling thread and then posts startLogin to the base class's mHandler after delay, so a cancel
 * flag set in between stops the request. onDestroy nulls the model, so every request method must
 * be called before it.
 */
package com.veldarel.qnex.mpv.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldarel.common.EncoderHandler;
import com.veldarel.common.NetworkUtil;
import com.veldarel.qnex.mpv.dto.IQCloudInfoDto;
import com.veldarel.qnex.mpv.model.LoginModel;
import com.veldarel.qnex.mpv.view.ILoginView;
import com.veldarel.qnex.network.BasePresenter;
import com.veldarel.qnex.network.JaSubscriber;
import com.veldarel.qnex.network.ResultFunc.HttpResultFunc;
import com.veldarel.qnex.network.bean.request.login.LoginRequestBean;
import com.veldarel.qnex.network.bean.request.verifylogindata.JsonBody;
import com.veldarel.qnex.network.bean.request.verifylogindata.VerifyLoginDataRequestBean;
import com.veldarel.qnex.network.bean.respone.login.LoginResponeBean;
import com.veldarel.qnex.network.bean.respone.verifycodeurl.VerifyCodeURLResponseBean;
import com.veldarel.qnex.network.bean.respone.verifylogindata.VerifyLoginDataResponseBean;
import com.veldarel.qnex.network.exception.ApiException;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginPresenter extends BasePresenter implements ILoginPresenter {

    Context context;
    LoginModel model;

    public LoginPresenter(Context context,
                          ILoginView view) {
        super(context);
        setView(view);
        // The application context is what the NetworkUtil checks below receive, so this presenter
        // never holds an Activity context.
        this.context = context.getApplicationContext();

        model = new LoginModel();
    }


    @Override
    public void getLoginInfo(String accessTocken) {

        // Only the header is set; the envelope's jsonBody stays null, and Gson's default leaves
        // null fields out of the JSON.
        final IQCloudInfoDto iq
 = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap();
        head.put("accessToken", accessTocken);
        iq.setJsonHead(head);

        String s=new Gson().toJson(iq);
        RequestBody body =
                RequestBody.create(s,MediaType.parse("application/json; charset=utf-8"));


        // The weak reference lets a pending request outlive the presenter without keeping it
        // reachable; callbacks then find null and do nothing.
        final WeakReference<LoginPresenter> hostRef = new WeakReference(this);
        HttpResultFunc<IQCloudInfoDto> funcResultData = new HttpResultFunc();

        JaSubscriber<IQCloudInfoDto> subscriber =
                new JaSubscriber<IQCloudInfoDto>() {

                    @Override
                    protected void onJAError(ApiException ex) {

                        // An error is reported first as onLoginError and then as onLoginCompleted,
                        // so the view always gets a completion signal whether the request failed
                        // or succeeded.
                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {

                                loginView.onLoginError(ex);
                                loginView.onLoginCompleted();
                            }

                        }

                    }

                    @Override
                    public void onCompleted() {

                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {
                                loginView.onLoginCompleted();
                            }

                        }

                    }

                    @Override
                    public void onNext(IQCloudInfoDto iQCloudInfoDto) {

                        JsonParser parser = new JsonParser();
                        // The body is parsed from its toString form and must be a JSON object
                        // holding an integer rtnCode; the parse runs before the host check, even
                        // when the presenter is gone.
                        JsonObject rootJson = parser.parse(iQCloudInfoDto.getJsonBody().toString()).getAsJsonObject();//获取Json对象

                        System.out.println("jsonBody:   " + rootJson);
                        Integer jsonRtnCode = rootJson.get("rtnCode").getAsInt();


                        LoginPresenter host = hostRef.get();
                        ILoginView loginView = null;
                        if (host != null) {


                            Object obj = host.getView();
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            // rtnCode 0 passes the whole response DTO to onLoginSuccess; any other
                            // code calls onLoginFailed with null, so the view receives no failure
                            // details on this path.
                            if (jsonRtnCode == 0) {

                                if (loginView != null) {

                                    loginView.onLoginSuccess(iQCloudInfoDto);
                                }


                            } else {
                                if (loginView != null) {

                                    loginView.onLoginFailed(null);

                                }

                            }

                        }


                    }

                };

        // The subscription is registered with the base class through addSubscription, together
        // with the presenter's other requests.
        addSubscription(
                model.getLoginInfo(body)
                        .onErrorResumeNext(funcResultData)
                        .subscribe(subscriber));

    }


    @Override
    public void verifyLoginData(final String userName) {

        // A view that is absent or not an ILoginView turns every callback below into a no-op, but
        // the request is still sent.
        Object o = getView();
        ILoginView v = null;
        if (o != null && o instanceof ILoginView) {
            v = (ILoginView) o;
        }

        // Without a network connection the method returns silently, and the view gets no start or
        // failure callback.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }
        if (v != null) {
            v.onVerifyLoginDataStart();

        }

        // Trims only non-empty names; null or "" is sent unchanged, so " bob " becomes "bob" while
        // null stays null.
        final String trimUserName = !TextUtils.isEmpty(userName) ? userName.trim() : userName;


        final VerifyLoginDataRequestBean verifyLoginDataRequestBean = new VerifyLoginDataRequestBean();
        JsonBody jsonBody = new JsonBody();

        jsonBody.setUserName(trimUserName);
        verifyLoginDataRequestBean.setJsonBody(jsonBody);

        String s = new Gson().toJson(verifyLoginDataRequestBean);

        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);

        HttpResultFunc<VerifyLoginDataResponseBean> funcResultData = new HttpResultFunc();
        final WeakReference<LoginPresenter> hostRef = new WeakReference(this);

        JaSubscriber<VerifyLoginDataResponseBean> subscriber =
                new JaSubscriber<VerifyLoginDataResponseBean>() {

                    // Failure reporting mirrors the login callbacks: the error first, then the
                    // completion, so the view can clear a spinner in a single place.
                    @Override
                    protected void onJAError(ApiException ex) {

                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {

                                loginView.onVerifyLoginDataError(ex);
                                loginView.onVerifyLoginDataCompleted();
                            }

                        }

                    }

                    @Override
                    public void onCompleted() {

                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {
                                loginView.onVerifyLoginDataCompleted();
                            }

                        }

                    }

                    @Override
                    public void onNext(VerifyLoginDataResponseBean verifyLoginDataResponseBean) {

                        LoginPresenter host = hostRef.get();

                        ILoginView loginView = null;

                        if (host != null) {


                            Object obj = host.getView();
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            // A missing response or body is treated as a failure with null, kept
                            // apart from a server-side rtnCode failure, which passes the full
                            // bean.
                            if (verifyLoginDataResponseBean != null && verifyLoginDataResponseBean.getJsonBody() != null) {

                                if (verifyLoginDataResponseBean.getJsonBody().getRtnCode() == 0) {

                                    if (loginView != null) {

                                        loginView.onVerifyLoginDataSuccess(verifyLoginDataResponseBean);
                                    }


                                } else {
                                    if (loginView != null) {

                                        loginView.onVerifyLoginDataFailed(verifyLoginDataResponseBean);

                                    }

                                }

                            } else {
                                if (loginView != null) {

                                    loginView.onVerifyLoginDataFailed(null);

                                }

                            }

                        }


                    }
                };

        addSubscription(
                model.verifyLoginData(body)
                        .onErrorResumeNext(funcResultData)
                        .subscribe(subscriber)
        );

    }

    @Override
    public void login(final String userName,
                      final String password,
                      final String verCode,
                      final String verKeyCode,
                      final int deviceTypeCode) {

        // Checks run in a fixed order: network, then user name, then password. Each failure
        // notifies the view and returns before onLoginStart, so a rejected attempt never shows a
        // loading state.
        Object o = getView();
        ILoginView loginView = null;
        if (o != null && o instanceof ILoginView) {
            loginView = (ILoginView) o;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            if (loginView != null) {
                loginView.onNoInternet();
            }
            return;
        }
        //验证用户名
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userName.trim())) {
            if (loginView != null) {
                loginView.onInvalidLoginUserName();
            }
            return;
        }
        //验证密码
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim())) {
            if (loginView != null) {
                loginView.onInvalidLoginPassword();
            }
            return;
        }

        if (loginView != null) {
            loginView.onLoginStart();
        }

        // Clears any earlier cancel before the delayed run is scheduled; a cancel issued after
        // this and before the delay expires makes the Runnable skip startLogin.
        setCancel(false);

        final WeakReference<LoginPresenter> hostRef = new WeakReference(this);

        // The actual request is deferred by delay on mHandler; the Runnable holds the presenter
        // weakly, so a collected presenter or a canceled attempt leads to no network call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                LoginPresenter host = hostRef.get();

                if (host != null && !host.isCanceled()) {

                    host.startLogin(userName, password, verCode, verKeyCode, deviceTypeCode);
                }
            }
        }, delay);

    }


    /**
     * Expects a non-null userName and password, because both are trimmed directly; login
     * guarantees this, but a direct caller must do the same.
     */
    @Override
    public void startLogin(final String userName,
                           final String password,
                           final String verCode,
                           final String verKeyCode,
                           final int deviceTypeCode) {


        final String trimUserName = userName.trim();

        String trimPassword = password.trim();
        // The trimmed password goes out in two forms: the EncoderHandler result as userPwd and an
        // MD5 hex digest as userOtherPwd.
        String encodePassword = EncoderHandler.encode(null, trimPassword);

        String md5Password = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");


            md5.update(password.trim().getBytes());
            // BigInteger with signum 1 reads the 16 digest bytes as a positive number, which drops
            // leading zero bytes. The %032x format pads the hex back to 32 digits, so a digest
            // starting 0x0a gives "0a…" rather than a 31-character "a…".
            md5Password = String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {

        }


        // The verification code is trimmed only when non-empty, while verKeyCode is sent exactly
        // as given.
        final String trimVerCode = !TextUtils.isEmpty(verCode) ? verCode.trim() : verCode;


        final LoginRequestBean loginRequestBean = new LoginRequestBean();
        // Fully qualified because a different JsonBody class, from the verify-login-data package,
        // is already imported.
        com.veldarel.qnex.network.bean.request.login.JsonBody jsonBody =
                new com.veldarel.qnex.network.bean.request.login.JsonBody();

        jsonBody.setUserName(trimUserName);//用户名
        jsonBody.setUserPwd(encodePassword);//编码后密码
        jsonBody.setUserOtherPwd(md5Password);//备用密码
        jsonBody.setVerCode(trimVerCode);//验证码
        jsonBody.setVerKeyCode(verKeyCode);//验证码key
        jsonBody.setType(deviceTypeCode);//手机类型
        loginRequestBean.setJsonBody(jsonBody);

        String serviceJsonStr = new Gson().toJson(loginRequestBean);

        RequestBody bodyLogin =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), serviceJsonStr);


        HttpResultFunc<LoginResponeBean> funcResultData = new HttpResultFunc();

        final WeakReference<LoginPresenter> hostRef = new WeakReference(this);

        JaSubscriber<LoginResponeBean> subscriber =
                new JaSubscriber<LoginResponeBean>() {

                    @Override
                    protected void onJAError(ApiException ex) {

                        // Login errors are also printed as a stack trace before the view is told,
                        // and the completion callback follows as in the other requests.
                        ex.printStackTrace();
                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {
                                loginView.onLoginError(ex);
                                loginView.onLoginCompleted();
                            }

                        }

                    }

                    @Override
                    public void onCompleted() {

                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {
                                loginView.onLoginCompleted();
                            }

                        }

                    }

                    @Override
                    public void onNext(LoginResponeBean loginResponeBean) {

                        LoginPresenter host = hostRef.get();

                        ILoginView loginView = null;

                        if (host != null) {


                            Object obj = host.getView();
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            // The server result decides the callback: a null bean or body yields
                            // onLoginFailed(null); rtnCode 0 yields onLoginSuccess; any other code
                            // yields onLoginFailed with the full bean so the view can read the
                            // reason.
                            if (loginResponeBean != null && loginResponeBean.getJsonBody() != null) {

                                if (loginResponeBean.getJsonBody().getRtnCode() == 0) {

                                    if (loginView != null) {

                                        loginView.onLoginSuccess(loginResponeBean);
                                    }


                                } else {
                                    if (loginView != null) {

                                        loginView.onLoginFailed(loginResponeBean);

                                    }

                                }

                            } else {
                                if (loginView != null) {

                                    loginView.onLoginFailed(null);

                                }

                            }

                        }


                    }
                };

        addSubscription(
                model.login(bodyLogin)
                        .onErrorResumeNext(funcResultData)
                        .subscribe(subscriber));


    }


    @Override
    public void requestVerifyCodeURL() {

        Object o = getView();
        ILoginView v = null;
        if (o != null && o instanceof ILoginView) {
            v = (ILoginView) o;
        }

        // As with verifyLoginData, an offline device gets no request and no view callback.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        if (v != null) {
            v.onRequestVerifyCodeURLStart();
        }

        HttpResultFunc<VerifyCodeURLResponseBean> funcResultData = new HttpResultFunc();

        final WeakReference<LoginPresenter> hostRef = new WeakReference(this);

        JaSubscriber<VerifyCodeURLResponseBean> subscriber =
                new JaSubscriber<VerifyCodeURLResponseBean>() {

                    @Override
                    protected void onJAError(ApiException ex) {

                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {

                                loginView.onRequestVerifyCodeURLError(ex);
                                loginView.onRequestVerifyCodeURLCompleted();
                            }

                        }

                    }

                    @Override
                    public void onCompleted() {

                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {
                                loginView.onRequestVerifyCodeURLCompleted();
                            }

                        }

                    }

                    @Override
                    public void onNext(VerifyCodeURLResponseBean verifyCodeURLResponseBean) {

                        LoginPresenter host = hostRef.get();

                        ILoginView loginView = null;

                        if (host != null) {


                            Object obj = host.getView();
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            // The outcome rules match startLogin: a missing body fails with null,
                            // rtnCode 0 succeeds, and any other code fails with the full bean.
                            if (verifyCodeURLResponseBean != null && verifyCodeURLResponseBean.getJsonBody() != null) {

                                if (verifyCodeURLResponseBean.getJsonBody().getRtnCode() == 0) {

                                    if (loginView != null) {

                                        loginView.onRequestVerifyCodeURLSuccess(verifyCodeURLResponseBean);
                                    }


                                } else {
                                    if (loginView != null) {

                                        loginView.onRequestVerifyCodeURLFailed(verifyCodeURLResponseBean);

                                    }

                                }

                            } else {
                                if (loginView != null) {

                                    loginView.onRequestVerifyCodeURLFailed(null);

                                }

                            }

                        }


                    }
                };

        // This request sends no body; the model method takes no arguments.
        addSubscription(
                model.requestVerifyCodeURL()
                        .onErrorResumeNext(funcResultData)
                        .subscribe(subscriber));

    }

    @Override
    public void logout(String accessTocken) {



        // Same envelope as getLoginInfo: the token goes in the header and no jsonBody is set.
        final IQCloudInfoDto iq = new IQCloudInfoDto();
        Map<String, Object> head = new HashMap();
        head.put("accessToken", accessTocken);
        iq.setJsonHead(head);

        String s=new Gson().toJson(iq);
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);



        final WeakReference<LoginPresenter> hostRef = new WeakReference(this);
        HttpResultFunc<IQCloudInfoDto> funcResultData = new HttpResultFunc();

        JaSubscriber<IQCloudInfoDto> subscriber =
                new JaSubscriber<IQCloudInfoDto>() {

                    // Logout reuses the login callbacks, so the view receives a logout error
                    // through onLoginError followed by onLoginCompleted.
                    @Override
                    protected void onJAError(ApiException ex) {

                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {
                                loginView.onLoginError(ex);
                                loginView.onLoginCompleted();
                            }

                        }

                    }

                    @Override
                    public void onCompleted() {

                        LoginPresenter host = hostRef.get();

                        if (host != null) {

                            Object obj = host.getView();
                            ILoginView loginView = null;
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            if (loginView != null) {
                                loginView.onLoginCompleted();
                            }

                        }

                    }

                    @Override
                    public void onNext(IQCloudInfoDto response) {

                        JsonParser parser = new JsonParser();
                        // The same toString-and-parse path as getLoginInfo: the body must be a
                        // JSON object with an integer rtnCode, and it is read before the host is
                        // checked.
                        JsonObject rootJson = parser.parse(response.getJsonBody().toString()).getAsJsonObject();//获取Json对象

                        System.out.println("jsonBody:   " + rootJson);
                        Integer jsonRtnCode = rootJson.get("rtnCode").getAsInt();


                        LoginPresenter host = hostRef.get();
                        ILoginView loginView = null;
                        if (host != null) {


                            Object obj = host.getView();
                            if (obj != null && obj instanceof ILoginView) {
                                loginView = (ILoginView) obj;
                            }

                            // A successful logout reaches the view as onLoginSuccess with the
                            // response DTO, and a failed one as onLoginFailed(null).
                            if (jsonRtnCode == 0) {
                                if (loginView != null) {

                                    loginView.onLoginSuccess(response);
                                }


                            } else {
                                if (loginView != null) {

                                    loginView.onLoginFailed(null);

                                }

                            }

                        }


                    }

                };

        addSubscription(
                model.logout(body)
                        .onErrorResumeNext(funcResultData)
                        .subscribe(subscriber));

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Every request method dereferences model, so none of them may run after this point;
        // login's delayed Runnable is posted separately, and only the cancel flag or the weak
        // reference stops it.
        model = null;
    }


}
