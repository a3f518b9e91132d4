/*
 * Shows a broadcast web page in a WebView and builds its URL from the launching intent's extras
 * plus app-wide settings. A WebViewClient records whether the last load failed, and that result
 * decides whether a network change or the reload button reloads the page or shows the error
 * layout. A JavaScript bridge named "NexWebView" lets the page hide or show the activity's bottom
 * bar, ask for a callback and report an offline state. Back presses go first to the WebView
 * history, then through a two-press window that resets after 2000 ms.
 */
package com.veldarel.qnex.fragment;

import android.content.Intent;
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

public class BroadcastFragment extends BaseSupportFragment implements BaseDialog.OnBackPressListener {
    private IQWebView wbvBroadcast;

    public static final String WEBURL = "WebUrl";
    public static final String ACCESSTOKEN = "AccessToken";
    public static final String SAVE_LANGUAGE = "save_language";

    private String accessToken = "";

    private Integer userStyle = 0;
    private Integer isManage = 0;
    /**
     * isFirst and isExit drive the two-press back sequence in onBackPressedEx, and resetBackPress
     * restores both after 2000 ms.
     */
    private boolean isExit;
    private boolean isFirst = true;
    /**
     * isError is raised by onReceivedError during the current load and cleared in onPageFinished.
     * isSuccess starts true so that no reload is forced before any failure has happened.
     */
    private boolean isError = false;
    private boolean isSuccess = true;

    RelativeLayout reBroadcastInternetError;

    public static final int PERMISSION_CAMERA_QRCODESCANNER = 17;
    public static final int PERMISSION_CAMERA_PHOTOGRAPH = 18;
    public static final int REQUESTCODE_TAKEPHOTO = 19;
    public static final int REQUESTCODE_CROPIMG = 20;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broadcast, container, false);
        wbvBroadcast = view.findViewById(R.id.wbvBroadcast);
        reBroadcastInternetError = view.findViewById(R.id.reBroadcastInternetError);

        WebSettings settings = wbvBroadcast.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        wbvBroadcast.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                System.out.println("NETWORK:shouldOverrideUrlLoading   " + "1");
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // the url carries the access token, so it is not printed
                System.out.println("NETWORK:onPageFinished");
                super.onPageFinished(view, url);
                System.out.println("NETWORK:onPageFinishedisError   " + isError + isSuccess);
                // onPageFinished also runs after a failed load, so success is recorded only when
                // no error came first. Clearing isError lets the next load start fresh.
                if (!isError) {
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

        // Re-checks connectivity on tap: offline keeps the error layout and shows the toast, while
        // online reloads only if the last load failed.
        view.findViewById(R.id.textBroadcastReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetworkChange(isNetworkConnected());
            }
        });
        String url = CommonFun.getUrl();
        Intent intent = mActivity.getIntent();
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(WEBURL)) {
                url = (String) bundle.get(WEBURL);
                // Drops a trailing slash so the appended path does not double it, e.g. "X/"
                // becomes "X" and then "X/IQControlApp/broadcast/?token=...".
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
            }
            int type = DeviceType.PHONE_ANDROID.getType();
            // The broadcast path and query are added only when a token is present. Without one,
            // the URL from WEBURL or CommonFun.getUrl() loads unchanged.
            if (bundle.containsKey(ACCESSTOKEN)) {
                accessToken = (String) bundle.get(ACCESSTOKEN);
                String urlLanguageType = XQApplication.getInstance().getUrlLanguageType();
                userStyle = XQApplication.getInstance().getUserStyle();
                isManage = XQApplication.getInstance().getIsManage();
                url = url + "/IQControlApp/broadcast/?token=" + accessToken + "&loginType="
                        + type + "&languageType=" + urlLanguageType + "&userStyle=" + userStyle +
                        "&isManage=" + isManage;
            }
        }
        wbvBroadcast.loadUrl(url);

        JsInteration jsInterface = new JsInteration();
        // Exposes JsInteration to page scripts under the name "NexWebView".
        wbvBroadcast.addJavascriptInterface(jsInterface, "NexWebView");
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the press while the WebView has history. Returning false leaves the press to
        // the caller.
        if (wbvBroadcast.canGoBack()) {
            wbvBroadcast.goBack();
            Log.v("webView.goBack()", "webView.goBack()");
            return true;
        } else {
            Log.v("Conversatio退出", "Conversatio退出");
            return false;
        }

    }

    @Override
    public void DoBackPress() {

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

    public void updateEquipmentInfoNum() {
        // JsInteration keeps no state of its own, so a new instance behaves the same as the one
        // registered with the WebView.
        new JsInteration().updateEquipmentInfoNum();
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    public class JsInteration {
        @JavascriptInterface
        public void hideBottomBar() {  //定义被JS调用的方法
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = mActivity.findViewById(R.id.cstlBottomBar);
                    view.setVisibility(View.GONE);
                    // With the bar gone, the root layout is resized to fill its parent in both
                    // directions.
                    mActivity.findViewById(R.id.cstlMainRoot).setLayoutParams(
                            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                }
            });
        }

        @JavascriptInterface
        public void appearBottomBar() {  //定义被JS调用的方法
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = mActivity.findViewById(R.id.cstlBottomBar);
                    view.setVisibility(View.VISIBLE);
                    // Restores the root to MATCH_CONSTRAINT width and the height stored in
                    // NavigationBarActivity.rootHeight, leaving room for the bar.
                    mActivity.findViewById(R.id.cstlMainRoot).setLayoutParams(
                            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, NavigationBarActivity.rootHeight));
                }
            });
        }

        @JavascriptInterface
        public void updateEquipmentInfoNum() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A "JavaScript:" URL runs the page's selectEquipmentInfoNumCallBack function
                    // in the current page and does not navigate away.
                    wbvBroadcast.loadUrl("JavaScript:selectEquipmentInfoNumCallBack()");
                }
            });
        }

        @JavascriptInterface
        public void skipToLogin() {
            // Passes CommonFun.OFFLINE_CODE to the sendMessage handler.
            sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
        }
    }


    @Override
    protected void onNetworkChange(boolean isNetworEnabled) {
        if (isNetworEnabled) {
            // After reconnecting, the page reloads only if the last load failed, so a good page is
            // not reloaded. The null check covers calls made before onCreateView has run.
            if (isSuccess == false && wbvBroadcast != null) {
                wbvBroadcast.reload();
                reBroadcastInternetError.setVisibility(View.GONE);
                wbvBroadcast.setVisibility(View.VISIBLE);
            }
        } else {
            // Setting isSuccess to false ensures the next connected event reloads the page.
            isSuccess = false;
            reBroadcastInternetError.setVisibility(View.VISIBLE);
            wbvBroadcast.setVisibility(View.GONE);
            Toast.makeText(mActivity, this.getString(R.string.needConnectInternet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBackPressedEx() {
        // Trace: on the first press the page gets onBackCallBack, isFirst becomes false, a reset
        // is scheduled and true consumes the press. A second press within 2000 ms calls the page
        // again, sets isExit and returns false. While isExit is set, later presses return false
        // without calling the page.
        if (!isExit) {
            wbvBroadcast.loadUrl("JavaScript:onBackCallBack()");
            if (isFirst) {
                isFirst = false;
                resetBackPress();
                return true;
            } else {
                isExit = true;
                resetBackPress();
            }
            return false;
        } else {
            return false;
        }
    }
    void resetBackPress() {
        // Each press schedules its own reset, so a reset queued by the first press can clear the
        // flags less than 2000 ms after the second press.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isExit = false;
                isFirst = true;
            }
        }, 2000);
    }
}
