/*
 * Hosts the scheduler web page in a WebView and bridges it to the surrounding activity.
 * onCreateView builds the page address from the launching intent's extras and loads it. It also
 * registers a JavaScript object, "NexWebView", through which the page can hide or show the
 * activity's bottom bar and request a return to login. The WebViewClient callbacks keep isError
 * and isSuccess up to date, and onNetworkChange and the reload button read isSuccess to decide
 * whether to reload or to show the offline panel. onBackPressedEx tells the page about back
 * presses and gives the event up on the second press within two seconds.
 */
package com.veldarel.qnex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.qnex.R;
import com.veldarel.qnex.activity.NavigationBarActivity;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.ui.view.IQWebView;
import com.veldarel.qnex.utils.CommonFun;
import com.veldarel.qnex.utils.DeviceType;

import java.io.File;

public class SchedulerFragment extends BaseSupportFragment implements BaseDialog.OnBackPressListener {

    private IQWebView wbvScheduler;
    private String accessToken = "";

    private Integer userStyle = 0;
    private Integer isManage = 0;

    /**
     * Stays true until the first back press of a two-second window; onBackPressedEx clears it and
     * resetBackPress sets it again.
     */
    private boolean isFirst = true;

    /**
     * isError marks that an error arrived during the current load and is cleared in
     * onPageFinished. isSuccess stays false from any error or disconnect until a load finishes
     * with no error between.
     */
    private boolean isError = false;
    private boolean isSuccess = true;

    /**
     * 登入accessToken
     */
    public static final String ACCESSTOKEN = "AccessToken";
    /**
     * WebURL
     */
    public static final String WEBURL = "WebUrl";
    /**
     * 儲存語言
     */
    public static final String SAVE_LANGUAGE = "save_language";

    RelativeLayout reSchedulerInternetError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scheduler, container, false);
        wbvScheduler = v.findViewById(R.id.wbvScheduler);
        reSchedulerInternetError = v.findViewById(R.id.reSchedulerInternetError);

        // Both zoom settings are turned off so the page keeps its own layout and shows no zoom
        // buttons.
        WebSettings websetting = wbvScheduler.getSettings();
        websetting.setBuiltInZoomControls(false);//不显示缩放按钮
        websetting.setSupportZoom(false); //不支持缩放

        // The two onReceivedError overloads do the same thing, so errors are recorded by whichever
        // callback the platform calls.
        wbvScheduler.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                System.out.println("NETWORK:shouldOverrideUrlLoading   1");
                return super.shouldOverrideUrlLoading(view,request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 網址含有token，只輸出不含參數的部分
                String logUrl = url;
                // Cuts at the first '?' only, so "page/?token=a&x=1" is logged as "page/".
                if (logUrl != null && logUrl.indexOf('?') >= 0) {
                    logUrl = logUrl.substring(0, logUrl.indexOf('?'));
                }
                System.out.println("NETWORK:onPageFinished   " + logUrl);
                super.onPageFinished(view, url);
                System.out.println("NETWORK:onPageFinishedisError   " + isError + isSuccess);
                // A failed load still fires onPageFinished, so isSuccess is set only when no error
                // came first. isError is then cleared so the next load starts clean.
                if(!isError){
                    isSuccess = true;
                }
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.println("NETWORK:onReceivedError   " + isError + isSuccess);
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
                isSuccess = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                System.out.println("NETWORK:onReceivedError   " + isError + isSuccess);
                super.onReceivedError(view, request, error);
                isError = true;
                isSuccess = false;
            }
        });

        // The retry button runs the same path as a connectivity change, using the current
        // connection state. While the device is offline it shows the error panel again.
        v.findViewById(R.id.textSchedulerReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetworkChange(isNetworkConnected());
            }
        });

        // 設定URL
        String url = CommonFun.getUrl();
        // 接收Activity傳來的資料
        Intent intent = mActivity.getIntent();
        // With no extras the default address from CommonFun.getUrl() is loaded unchanged.
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // 檢查是否有WEBURL
            if (bundle.containsKey(WEBURL)) {
                url = (String) bundle.get(WEBURL);
                // 如果網址最後一個是「/」就將其去除
                if (url.endsWith("/")) {
                    // Only one trailing slash is removed, so "base//" becomes "base/".
                    url = url.substring(0, url.length() - 1);
                }
            }

            int loginType = DeviceType.PHONE_ANDROID.getType();
            // The scheduler path and query are added only when a token is supplied. Without a
            // token the bare WEBURL, or the default address, is loaded.
            if (bundle.containsKey(ACCESSTOKEN)) {
                accessToken = (String) bundle.get(ACCESSTOKEN);
                String languageType = XQApplication.getInstance().getUrlLanguageType();
                userStyle = XQApplication.getInstance().getUserStyle();
                isManage = XQApplication.getInstance().getIsManage();
                // For example, base "base", token "t", language "x", style 1 and manage 0 give
                // "base/IQControlApp/scheduler/?token=t&loginType=" followed by the phone type,
                // then "&languageType=x&userStyle=1&isManage=0".
                url = url + "/IQControlApp/scheduler/?token=" + accessToken +
                        "&loginType=" + loginType +
                        "&languageType=" + languageType + "&userStyle=" + userStyle + "&isManage=" + isManage;
            }
        }
        // 讀取設定好的URL
        wbvScheduler.loadUrl(url);

        JsInteration jsInteration = new JsInteration();
        // The page reaches the methods of JsInteration under the global name "NexWebView".
        wbvScheduler.addJavascriptInterface(jsInteration, "NexWebView");

        return v;
    }

    protected File cropFile;
    protected Uri cropImageUri;
    public static final int PERMISSION_CAMERA_QRCODESCANNER = 17;    //QRCodeScanner 相机权限

    public static final int PERMISSION_CAMERA_PHOTOGRAPH = 18;       //Photograph 相机权限

    public static final int REQUESTCODE_TAKEPHOTO = 19;           //Photograph 拍摄请求码

    public static final int REQUESTCODE_CROPIMG = 20;           //Photograph 裁剪请求码

    @Override
    public boolean onBackPressed() {
        // Walks back through the WebView's own history first. It returns false only when that
        // history is empty, leaving the back press to the caller.
        if (wbvScheduler.canGoBack()) {
            wbvScheduler.goBack(); // goBack()表示返回WebView的上一页面
            Log.v("webView.goBack()","webView.goBack()");
            return true;
        }
        Log.v("Conversatio退出","Conversatio退出");
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new bridge object and runs its updateEquipmentInfoNum, which has the page run
     * selectEquipmentInfoNumCallBack.
     */
    public void updateEquipmentInfoNum() {
        new SchedulerFragment.JsInteration().updateEquipmentInfoNum();
    }

    public class JsInteration {

        @JavascriptInterface
        public void hideBottomBar() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.findViewById(R.id.cstlBottomBar).setVisibility(View.GONE);
                    // With the bar gone, the root is resized to fill the parent in both
                    // directions.
                    mActivity.findViewById(R.id.cstlMainRoot).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                }
            });
        }

        @JavascriptInterface
        public void appearBottomBar() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.findViewById(R.id.cstlBottomBar).setVisibility(View.VISIBLE);
                    // Height returns to NavigationBarActivity.rootHeight so the root leaves room for
                    // the bar.
                    mActivity.findViewById(R.id.cstlMainRoot).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, NavigationBarActivity.rootHeight));
                }
            });
        }

        @JavascriptInterface
        public void updateEquipmentInfoNum() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A "JavaScript:" URL runs the named function in the current page and does not
                    // navigate away.
                    wbvScheduler.loadUrl("JavaScript:selectEquipmentInfoNumCallBack()");
                }
            });
        }

        @JavascriptInterface
        public void skipToLogin() {
            // Passes CommonFun.OFFLINE_CODE to the inherited sendMessage, the page's way of asking
            // for a return to login.
            sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
        }
    }

    // 按下返回鍵時通知網頁，兩秒內連按兩次才交由上層處理
    private boolean isExit = false;
    /**
     * First press: notifies the page, starts a two-second reset and returns true (consumed).
     * Second press in the window: notifies the page again, sets isExit and returns false. Any
     * later press before the reset returns false at once, without notifying the page.
     */
    @Override
    public boolean onBackPressedEx() {
        if (isExit) {
            return false;
        }

        wbvScheduler.loadUrl("JavaScript:onBackCallBack()");
        if (isFirst) {
            isFirst = false;
            resetBackPress();
        } else {
            isExit = true;
            resetBackPress();
            return false;
        }

        return true;
    }

    @Override
    public void DoBackPress() {

    }

    /**
     * Each call queues its own reset on mHandler. The first press's reset can therefore clear the
     * state less than two seconds after a second press.
     */
    void resetBackPress() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isExit = false;
                isFirst = true;
            }
        }, 2000);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onNetworkChange(boolean newNetworkState) {
        // On reconnect the page is reloaded only if the last load failed or the connection had
        // dropped. A page that loaded fine is left alone.
        if (newNetworkState) {
            // 如果當前網路異常，恢復後直接重新載入網頁
            if(!isSuccess && wbvScheduler != null){
                wbvScheduler.reload();
                reSchedulerInternetError.setVisibility(View.GONE);
                wbvScheduler.setVisibility(View.VISIBLE);
            }

        } else {
            // Marking the load as failed makes the next reconnect reload the page, even if the
            // page had finished loading before.
            isSuccess = false;
            // 顯示網路連線異常的提示畫面
            reSchedulerInternetError.setVisibility(View.VISIBLE);
            wbvScheduler.setVisibility(View.GONE);
            Toast.makeText(mActivity,getString(R.string.needConnectInternet), Toast.LENGTH_SHORT).show();
        }
    }
}
