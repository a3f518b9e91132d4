/*
 * Hosts the repair-log web page in a WebView and links it to native screens. onCreateView builds
 * the page URL from the launching intent's extras and exposes JsInteration to page scripts as
 * "NexWebView". When the page asks for a QR scan, the result comes back through onActivityResult
 * to RepairsPresenter, and the presenter's onRepairsSuccess callback chooses by qrType and
 * userStyle whether to switch to the equipment tab, open the add-repair page or pass data to
 * editRepairCallBack. Equipment data moves between screens as extras on the host activity's
 * intent. The load flags isError and isSuccess decide when a reconnect or the reload button
 * reloads the page.
 */
package com.veldarel.qnex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.veldarel.qnex.activity.QRCodeScannerActivity;
import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.common.Util_File;
import com.veldarel.common.Util_System;
import com.veldarel.qnex.R;
import com.veldarel.qnex.activity.NavigationBarActivity;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.data.DataInfo;
import com.veldarel.qnex.dialog.IOSBaseDialog;
import com.veldarel.qnex.mpv.dao.IqCtEquipment;
import com.veldarel.qnex.mpv.dto.MsgDto;
import com.veldarel.qnex.mpv.presenter.RepairsPresenter;
import com.veldarel.qnex.mpv.view.IRepairsView;
import com.veldarel.qnex.network.ExceptionEngine;
import com.veldarel.qnex.network.exception.ApiException;
import com.veldarel.qnex.ui.view.IQWebView;
import com.veldarel.qnex.utils.CommonFun;
import com.veldarel.qnex.utils.DeviceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements IRepairsView so the presenter can report results here, and OnBackPressListener so
 * that backing out of a dialog cancels the presenter's pending work.
 */
public class RepairsFragment extends BaseSupportFragment implements IRepairsView, BaseDialog.OnBackPressListener {


    /**
     * Extra key for the access token; when present, the token is kept in accessToken and the
     * repairLog query string is added to the URL.
     */
    public static final String ACCESSTOKEN = "AccessToken";
    /**
     * Extra key for a base URL that replaces CommonFun.getUrl() for the first page load only;
     * later page URLs still use CommonFun.getUrl().
     */
    public static final String WEBURL      = "WebUrl";
    public static final String SAVE_LANGUAGE = "save_language";
    /**
     * Stays empty unless the launching intent carries ACCESSTOKEN; it is reused in every later
     * page URL and presenter call.
     */
    private String accessToken = "";
    private IQWebView             wbvRepairs;
    /**
     * Records which scan the page last started, insert or update; onRepairsSuccess compares it
     * with REPAIRS_CODE_INSERT to choose between loading the add page and calling
     * editRepairCallBack.
     */
    public String QRCODESCANNER_CODE = "";
    /**
     * Sent in page URLs and to the scanner; onRepairsSuccess shows only a dialog for style 0 when
     * no device is found, and fills device data only for style 1.
     */
    private Integer userStyle = 0;
    private Integer isManage  = 0;
    /**
     * Used with isExit by onBackPressedEx to count back presses within a two-second window.
     */
    private boolean isFirst = true;
    /**
     * Set by either error callback and cleared at every onPageFinished, so each load is judged
     * only on the errors raised during it.
     */
    private boolean isError = false;

    RepairsPresenter repairsPresenter;
    RelativeLayout   reRepairsInternetError;
    /**
     * Starts true; onNetworkChange reloads the page only while this is false, so a successful page
     * is not reloaded on every reconnect.
     */
    private boolean  isSuccess = true;

    //CODE
    public static final int PERMISSION_CAMERA_QRCODESCANNER = 0x11;
    public static final int PERMISSION_CAMERA_PHOTOGRAPH    = 0x12;
    public static final int REQUESTCODE_TAKEPHOTO           = 0x13;
    public static final int REQUESTCODE_CROPIMG             = 0x14;

    //用来输出截取之后的图片
    protected File cropFile;
    /**
     * Set by startPhotoZoom and read by saveCropImage, so a crop must have been started before its
     * result can be saved.
     */
    protected Uri  cropImageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the WebView and an error panel; onNetworkChange shows one and
        // hides the other.
        View view = inflater.inflate(R.layout.activity_repairs, container, false);
        wbvRepairs = view.findViewById(R.id.wbvRepairs);
        reRepairsInternetError = view.findViewById(R.id.reRepairsInternetError);

        //WebSettings (WebView) :Manages settings state for a WebView
        WebSettings settings = wbvRepairs.getSettings();
        //设置是否支持 Zoom
        settings.setBuiltInZoomControls(false);
        //设置是否支持缩放
        settings.setSupportZoom(false);
        //设置 WebViewClient，记录页面加载是否出错
        wbvRepairs.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished load counts as a success only if no error came in during it; isError
                // is then reset for the next load.
                if (!isError) {
                    isSuccess = true;
                }
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Both onReceivedError overloads mark the load as failed, so the flags work
                // whichever of the two the WebView calls.
                isError = true;
                isSuccess = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                isError = true;
                isSuccess = false;
            }

        });


        view.findViewById(R.id.textRepairsReload).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the same path as a connectivity change with the current state: it reloads
                // only if the last load failed, or shows the error panel again when still offline.
                onNetworkChange(isNetworkConnected());
            }
        });

        // Default base URL, loaded without a query string when the intent has no extras.
        String url = CommonFun.getUrl();

        Intent intent = mActivity.getIntent();

        //直接输入地址登陆
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(WEBURL)) {
                // One trailing slash is removed so the appended path does not begin with a double
                // slash; for example "base/" becomes "base".
                url = (String) bundle.get(WEBURL);
                //去掉末尾的 /
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
            }
            //Android 手机、平板
            final int loginType = DeviceType.PHONE_ANDROID.getType();
            // Without a token the bare base URL is loaded and accessToken stays empty.
            if (bundle.containsKey(ACCESSTOKEN)) {
                accessToken = (String) bundle.get(ACCESSTOKEN);
                String languageType = XQApplication.getInstance().getUrlLanguageType();
                //record the user information
                userStyle = XQApplication.getInstance().getUserStyle();
                isManage = XQApplication.getInstance().getIsManage();
                // For example, token abc gives
                // ".../IQControlApp/repairLog/?token=abc&loginType=..." followed by languageType,
                // userStyle and isManage from the application.
                url += "/IQControlApp/repairLog/?token=" + accessToken + "&loginType=" + loginType + "&languageType=" + languageType + "&userStyle=" + userStyle + "&isManage=" + isManage;
            }
        }
        wbvRepairs.loadUrl(url);
        // The presenter gets this fragment as its view, so its responses arrive in
        // onRepairsSuccess, onRepairsFailed and onRepairsError.
        repairsPresenter = new RepairsPresenter(mActivity, this);
        JsInteration jsInteration = new JsInteration();
        // Page scripts call the JsInteration methods under the global name NexWebView.
        wbvRepairs.addJavascriptInterface(jsInteration, "NexWebView");
        // Must come after the token and user fields are set above, because the add-repair URL it
        // may load is built from them.
        skipToTragetUrl();

        return view;
    }


    @Override
    public boolean onBackPressed() {
        // Steps back through the WebView's own history first and returns true to consume the
        // press; false lets the caller handle it.
        if (wbvRepairs.canGoBack()) {
            wbvRepairs.goBack();// 返回前一个页面
            Log.v("webView.goBack()", "webView.goBack()");
            return true;
        }
        Log.v("Conversatio退出", "Conversatio退出");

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

        Bundle bundle = null;

        // Extras stay null when there is no result intent, and the scan branch below then does
        // nothing.
        if (data != null) {
            bundle = data.getExtras();
        }
        //返回扫描结果
        if ((QRCodeScannerActivity.QRCODESCANNER_REQUEST_INSERT == requestCode || QRCodeScannerActivity.QRCODESCANNER_REQUEST_UPDATE == requestCode || QRCodeScannerActivity.RESULT_CODE_QRCODESCAN == resultCode) && bundle != null) {
            if (bundle.containsKey(QRCodeScannerActivity.RESULT_QRCODESCAN)) {
                // QR_TYPE arrives as a string and is parsed with Integer.valueOf; a fresh DataInfo
                // holding only this qrType is saved so onRepairsSuccess can read it after the
                // lookup.
                String qrTypeString = bundle.getString(QRCodeScannerActivity.QR_TYPE, null);
                String qrCodeResult = bundle.getString(QRCodeScannerActivity.RESULT_QRCODESCAN,"");
                if(qrTypeString!=null) {
                    int qrType = Integer.valueOf(qrTypeString);
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.setQrType(qrType);
                    XQApplication.getInstance().saveDataInfo(dataInfo);
                }
                // Both request codes start the same lookup; insert and update are told apart later
                // by QRCODESCANNER_CODE.
                if (QRCodeScannerActivity.QRCODESCANNER_REQUEST_INSERT == requestCode) {
                    repairsPresenter.selectEquipmentMsgByQR(accessToken,qrCodeResult);
                } else if (QRCodeScannerActivity.QRCODESCANNER_REQUEST_UPDATE == requestCode) {
                    repairsPresenter.selectEquipmentMsgByQR(accessToken,qrCodeResult);
                }
            }
        }
    }

    @Override
    public void DoBackPress() {
        // Marks the presenter as cancelled before unsubscribing, so the pending request is both
        // flagged and dropped.
        repairsPresenter.setCancel(true);
        repairsPresenter.unSubscribe();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onLoading() {

    }

    /**
     * The from tag names the presenter request that produced t; only JsonObject results are
     * handled, and other types are ignored.
     */
    @Override
    public  <T> void onRepairsSuccess(T t, String from) {
        if (t!=null&&t instanceof  JsonObject){
            // A round trip through JSON turns the generic result into a MsgDto; the body is
            // converted to a JsonObject the same way below.
            MsgDto  repairs = new Gson().fromJson(new Gson().toJson(t),MsgDto.class);
            if (repairs!=null){
                //根据二维码扫到的信息跳转到设备页面
                if ("selectEquipmentMsgByQR".equals(from)){
                    JsonObject jsonObject = new Gson().fromJson(new Gson().toJson(repairs.getMsgBody()), JsonObject.class);
                    IqCtEquipment equipment = null;
                    // A parse failure is logged and leaves equipment or orgNamePathList null.
                    try {
                        equipment = new Gson().fromJson(new Gson().toJson(jsonObject.get("equipment")),IqCtEquipment.class);

                    }catch (Exception e){e.printStackTrace();}
                    LinkedList <JsonObject> orgNamePathList = null;
                    try {
                         orgNamePathList = new Gson().fromJson(new Gson().toJson(jsonObject.get("orgPathList")),new TypeToken<LinkedList<JsonObject>>(){}.getType());
                    }catch (Exception e){e.printStackTrace();}
                    // qrType is the value saved by onActivityResult when the scan result carried
                    // QR_TYPE.
                    int qrType= XQApplication.getInstance().getDataInfo().getQrType();
                    //无此设备
                    if (equipment.getId()==null) {
                        if(userStyle == 0){
                            new IOSBaseDialog(mActivity).builder().setMsg(getString(R.string.dialogNoEquipmentMsg)).setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }else {
                            //qrType为0说明是设备扫码，否则为返修单扫码
                            if (qrType == 0) {
                                mActivity.getIntent().putExtra("ident", equipment.getIdent());
                                View view = new View(mActivity);
                                view.setId(R.id.linearEquipment);
                                ((NavigationBarActivity) mActivity).onClick(view);

                            }else {
                             // Any other qrType asks for confirmation before switching tabs.
                             skipToEquipment(equipment.getIdent());
                            }
                        }
                    }
                    else {
                        // A device was found. A device scan acts only for userStyle 1; other
                        // styles do nothing here.
                        if(qrType==0) {
                            if(1==userStyle){
                                Map<String,Object> hashMap = new HashMap<>();
                                hashMap.put("equipmentId",equipment.getId());
                                hashMap.put("equipmentName",equipment.getName());
                                hashMap.put("ident",equipment.getIdent());
                                hashMap.put("orgPathList",orgNamePathList);
                                List<JsonObject> orgInfo = new ArrayList<>();
                                // The map already holds this same list object, and it is
                                // serialized only after removeLast, so a path [A, B, C] gives
                                // orgInfoList [C] and orgPathList [A, B].
                                orgInfo.add(orgNamePathList.getLast());
                                hashMap.put("orgInfoList",orgInfo);
                                orgNamePathList.removeLast();
                                Map<String,Object> params = new HashMap<>();
                                params.put("HashMap",hashMap);

                                // Stored as {"HashMap": {...}} under EQUIPMENT_INFO on the
                                // activity intent before the tab switch.
                                mActivity.getIntent().putExtra(CommonFun.EQUIPMENT_INFO, new Gson().toJson(params));
                                mActivity.getIntent().putExtra("ident",equipment.getIdent());
                                View view = new View(mActivity);
                                view.setId(R.id.linearEquipment);
                                ((NavigationBarActivity) mActivity).onClick(view);
                            }
                        }
                        else {
                            // For a repair-form scan, the user fields are read again from the
                            // application so the URL below uses current values.
                            final int loginType = DeviceType.PHONE_ANDROID.getType();
                            String languageType;
                            userStyle = XQApplication.getInstance().getUserStyle();
                            isManage = XQApplication.getInstance().getIsManage();
                            Map<String,Object> hashMap = new HashMap<>();
                            hashMap.put("equipmentId",equipment.getId());
                            hashMap.put("equipmentName",equipment.getName());
                            hashMap.put("ident",equipment.getIdent());
                            // Unlike the device branch, this path keeps its last entry.
                            hashMap.put("orgPathList",orgNamePathList);
                            Map<String,Object> params = new HashMap<>();
                            params.put("HashMap",hashMap);

                            if (QRCodeScannerActivity.REPAIRS_CODE_INSERT.equals(QRCODESCANNER_CODE)) {
                                // The data is parked on the intent and the add page is loaded;
                                // when that page calls requestEquipmentInfo, the data is sent to
                                // it once.
                                mActivity.getIntent().putExtra(CommonFun.EQUIPMENT_MSG, new Gson().toJson(params));
                                languageType = XQApplication.getInstance().getUrlLanguageType();
                                String url = CommonFun.getUrl() + "/IQControlApp/addRepairLog/?token=" + accessToken + "&loginType=" + loginType + "&languageType="
                                        + languageType + "&userStyle=" + userStyle + "&isManage=" + isManage;
                                wbvRepairs.loadUrl(url);
                            } else {
                                // For an update, the current page gets the data directly as a
                                // quoted JavaScript string argument.
                                wbvRepairs.loadUrl("javascript:editRepairCallBack(" + toJsStringLiteral(new Gson().toJson(params)) + ")");
                            }
                        }
                    }

                }
                if("selectEquipmentInfoNum".equals(from)){
                    JsonObject jsonObject = new Gson().fromJson(new Gson().toJson(repairs.getMsgBody()), JsonObject.class);
                    int equipmentInfoNum = jsonObject.get("equipmentInfoNum").getAsInt();
                    // Sets the launcher icon badge to the count from equipmentInfoNum.
                    ShortcutBadger.applyCount(mActivity.getApplicationContext(), equipmentInfoNum);
                }
            }
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == ',' || c == ':' || c == '.' || c == '_' || c == '-'
                    || c == '{' || c == '}' || c == '[' || c == ']') {
                sb.append(c);
            } else {
                // A Java char is one UTF-16 unit, so %04x always gives exactly four hex digits; a
                // surrogate pair becomes two escapes, and JavaScript joins them back into one
                // character. Locale.ROOT keeps the digits ASCII.
                sb.append('\\').append('u').append(String.format(Locale.ROOT, "%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * The ident is captured by the listener; Confirm switches to the equipment tab the same way as
     * the device-scan branch, and Cancel only closes the dialog.
     */
    public void skipToEquipment(String ident){
        new IOSBaseDialog(mActivity).builder().setMsg(getString(R.string.dialogAddEquipmentMsg)).setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getIntent().putExtra("ident",ident);
                View view = new View(mActivity);
                view.setId(R.id.linearEquipment);
                ((NavigationBarActivity) mActivity).onClick(view);
            }
        }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    public <T> void onRepairsFailed(T t) {
        // The toast always starts with the generic failure text; the known codes add detail to it.
        String msg = getString(R.string.failedInfo);
        if (t != null && t instanceof JsonObject) {
            Integer rtnCode = new Gson().fromJson(new Gson().toJson(t), MsgDto.class).getRtnCode();
            // Code 1005 sends OFFLINE_CODE through the base class's sendMessage, the same signal
            // skipToLogin sends; the toast is still shown.
            if (1005 == rtnCode) {
                sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
            }
            if (1900 == rtnCode) {
                msg += getString(R.string.parameterIsNull);
            } else if (2008 == rtnCode) {
                // Code 2008 appends the text to the toast and also shows it in a dialog with an OK
                // button that only closes it.
                msg += getString(R.string.EQUIPMENT_ERROR_CODE2008);
                //弹窗提示
                new IOSBaseDialog(mActivity).builder()
                        .setMsg(getString(R.string.EQUIPMENT_ERROR_CODE2008))
                        .setNegativeButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        }
        ToastCompat.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public <E> void onRepairsError(E e) {
        // Falls back to the generic text when e is null or is neither an ApiException nor an
        // Exception.
        String msg = getString(R.string.unknowError);
        if (e != null) {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                if (apiException.getCode() == ExceptionEngine.TIMEOUT_ERROR) {
                    msg = getString(R.string.loginTimeOut);
                } else if (apiException.getCode() == ExceptionEngine.PARSE_ERROR) {
                    msg = getString(R.string.parseerror);
                } else if (apiException.getCode() == ExceptionEngine.NETWORK_ERROR) {
                    msg = getString(R.string.networkerror);
                } else if (apiException.getCode() == ExceptionEngine.HTTP_ERROR) {
                    // HTTP errors show the real status code carried by the exception, not the
                    // ExceptionEngine category.
                    msg = String.format(getString(R.string.httpError), apiException.getRealCode());
                } else {
                    msg = String.format(getString(R.string.unknowErrorWithMsg), apiException.getMessage());
                }
            } else if (e instanceof Exception) {
                Exception exception = (Exception) e;
                // Plain exceptions show only their message inside the generic template.
                msg = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
            }
        }
        ToastCompat.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoInternet() {
        ToastCompat.makeText(mActivity, getString(R.string.needConnectInternet), Toast.LENGTH_LONG).show();
    }

    /**
     * JavaScript interaction class
     */
    public class JsInteration {

        @JavascriptInterface
        public void hideBottomBar() {
            // Methods marked @JavascriptInterface are called on the WebView's bridge thread, not
            // the UI thread, so view changes are posted with runOnUiThread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.findViewById(R.id.cstlBottomBar).setVisibility(View.GONE);
                    // With the bar gone, the root view is stretched to fill the whole screen.
                    mActivity.findViewById(R.id.cstlMainRoot).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                }
            });
        }

        @JavascriptInterface
        public void appearBottomBar() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The count request uses the current accessToken and userStyle.
                    mActivity.findViewById(R.id.cstlBottomBar).setVisibility(View.VISIBLE);
                    // The height is restored from NavigationBarActivity.rootHeight, and the badge
                    // count is refreshed whenever the bar returns.
                    mActivity.findViewById(R.id.cstlMainRoot).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, NavigationBarActivity.rootHeight));
                    repairsPresenter.selectEquipmentInfoNum(accessToken,userStyle);
                }
            });
        }

        @JavascriptInterface
        public void insertRepairs() {
            //扫描二维码
            Intent mIntent = new Intent();
            // userStyle is sent to the scanner as a string.
            mIntent.setClass(mActivity, QRCodeScannerActivity.class);
            mIntent.putExtra("userStyle", userStyle.toString());
            mIntent.putExtra(QRCodeScannerActivity.QRCODESCANNER_CODE, QRCodeScannerActivity.REPAIRS_CODE_INSERT);
            // Set before the scanner starts so that onRepairsSuccess, which runs after the lookup,
            // knows this scan was for a new repair.
            QRCODESCANNER_CODE = QRCodeScannerActivity.REPAIRS_CODE_INSERT;
            // Starts the scanner only if some activity can handle the intent and the permission
            // check passes; otherwise a toast explains that the camera cannot open.
            if (Util_System.isCanResponse(mActivity, mIntent) && Util_System.isPermission(mActivity)) {
                startActivityForResult(mIntent, QRCodeScannerActivity.QRCODESCANNER_REQUEST_INSERT);
            }else {
                ToastCompat.makeText(mActivity, getString(R.string.cannotOpenCamera), Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void updateRepairs() {
            //扫描二维码
            Intent mIntent = new Intent();
            mIntent.setClass(mActivity, QRCodeScannerActivity.class);
            mIntent.putExtra("userStyle", userStyle.toString());
            mIntent.putExtra(QRCodeScannerActivity.QRCODESCANNER_CODE, QRCodeScannerActivity.REPAIRS_CODE_UPDATE);
            // The UPDATE value makes onRepairsSuccess call editRepairCallBack on the current page
            // instead of loading the add page; the request code is the same one used for insert.
            QRCODESCANNER_CODE = QRCodeScannerActivity.REPAIRS_CODE_UPDATE;
            if (Util_System.isCanResponse(mActivity, mIntent) && Util_System.isPermission(mActivity)) {
                startActivityForResult(mIntent, QRCodeScannerActivity.QRCODESCANNER_REQUEST_INSERT);
            } else {
                ToastCompat.makeText(mActivity, getString(R.string.cannotOpenCamera), Toast.LENGTH_LONG).show();
            }

        }

        @JavascriptInterface
        public void requestEquipmentInfo() {
            //刷新后判断是否有待传给页面的设备信息,有则直接回传
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // EQUIPMENT_MSG is the data parked by onRepairsSuccess for a new repair.
                    Intent intent = mActivity.getIntent();
                    String data = intent.getStringExtra(CommonFun.EQUIPMENT_MSG);
                    if (data != null) {
                        wbvRepairs.loadUrl("javascript:editRepairCallBack(" + toJsStringLiteral(data) + ")");
                        // The extra is removed after delivery so a later refresh of the page does
                        // not send it again.
                        intent.removeExtra(CommonFun.EQUIPMENT_MSG);
                    }
                }
            });
        }

        @JavascriptInterface
        public void updateEquipmentInfoNum() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks the page to run its own count callback, which presumably leads back to
                    // appearBottomBar or the presenter.
                    wbvRepairs.loadUrl("JavaScript:selectEquipmentInfoNumCallBack()");
                }
            });
        }
        /**
         * 跳转登录页面
         */
        @JavascriptInterface
        public void skipToLogin() {
            // Sends the same OFFLINE_CODE signal as a 1005 return code.
            sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
        }
    }

    /**
     * Lets the host trigger the page callback; a new JsInteration works because it keeps no state
     * of its own and uses the fragment's fields.
     */
    public void updateEquipmentInfoNum() {
        new JsInteration().updateEquipmentInfoNum();
    }


    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {

        // cropFile must already be set; its directory is created if it is missing.
        if (!cropFile.exists()) {
            cropFile.mkdirs();
        }

        Intent intent = new Intent("com.android.camera.action.CROP");

        // The crop app writes to crop_photo.jpg inside cropFile, and the URI is kept for
        // saveCropImage.
        cropImageUri = Uri.fromFile(new File(cropFile, "crop_photo.jpg"));

        intent.putExtra("crop", "true");

        //宽高比例
        intent.putExtra("aspectX", 1);
        // Aspect 1:1 and a 200 by 200 output, saved as JPEG to the file given by EXTRA_OUTPUT
        // instead of being returned in the result intent.
        intent.putExtra("aspectY", 1);

        //宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        intent.putExtra("scale", true);

        //不进行人脸检测
        intent.putExtra("noFaceDetection", true);
        // Lets the receiving crop app read the source URI and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        //保存到文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        //是否返回数据
        intent.putExtra("return-data", false);
        //输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.setDataAndType(uri, "image/*");
        if (Util_System.isCanResponse(mActivity, intent) && Util_System.isPermission(mActivity)) {
            // The result arrives in onActivityResult with REQUESTCODE_CROPIMG.
            startActivityForResult(intent, REQUESTCODE_CROPIMG);
        } else {
            ToastCompat.makeText(mActivity, getString(R.string.cannotZoomPhoto), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获得剪切之后的文件地址
     *
     * @throws java.io.IOException
     */
    private String saveCropImage() throws IOException {
        // Returns null when the bitmap cannot be read or is already recycled.
        Bitmap bitmap = getBitmapFromUri(cropImageUri, mActivity);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // A fine-grained timestamp in the name keeps files from successive saves separate.
        String fileName = "photo_" + Util_File.getFileNameWithFineTime() + ".png";

        // Saved as PNG under the app's external "pictures" directory, which is created if needed;
        // returns the full path, or null if saving failed.
        String preUrl = mActivity.getExternalFilesDir("pictures").getAbsolutePath();

        File file = new File(preUrl);
        if (!file.exists()) {
            file.mkdirs();
        }

        final String url = preUrl + File.separator + fileName;
        boolean isSaveImgSuccess = Util_File.saveBitmapWithPng(url, bitmap);
        if (isSaveImgSuccess) {
            return url;
        }
        return null;
    }

    /**
     * 获取bitmap
     *
     * @param uri     path
     * @param context context
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            // Any exception is logged and turned into null, so callers check for null instead of
            // catching.
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void skipToTragetUrl(){
        // When EQUIPMENT_MSG is waiting on the activity intent, the add-repair page is opened in
        // place of the list; that page then fetches the data through requestEquipmentInfo.
        Intent intent = mActivity.getIntent();
        final int loginType = DeviceType.PHONE_ANDROID.getType();
        System.out.println("equipmentInfois"+intent.getStringExtra(CommonFun.EQUIPMENT_MSG));
        if (intent.getStringExtra(CommonFun.EQUIPMENT_MSG) != null) {
            String languageType = XQApplication.getInstance().getUrlLanguageType();
            // Uses CommonFun.getUrl(), not any WEBURL extra, together with the token and user
            // fields set in onCreateView.
            String url = CommonFun.getUrl() + "/IQControlApp/addRepairLog/?token=" + accessToken + "&loginType=" + loginType + "&languageType="
                    + languageType + "&userStyle=" + userStyle + "&isManage=" + isManage;
            wbvRepairs.loadUrl(url);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    private boolean isExit;

    @Override
    public boolean onBackPressedEx() {
        // Trace: the first press calls onBackCallBack, clears isFirst and returns true. A second
        // press within 2 s calls it again, sets isExit and returns false, so the caller goes on.
        // Further presses return false without calling the page until the reset runs.
        if (!isExit) {
            wbvRepairs.loadUrl("JavaScript:onBackCallBack()");
            if (isFirst) {
                isFirst = false;
                resetBackPress();
                return true;
            } else {
                isExit = true;
                resetBackPress();
            }
        }
        return false;
    }

    void resetBackPress() {
        // Each press schedules its own reset on the base class's handler 2000 ms later, so an
        // earlier reset can clear the state less than two seconds after the latest press.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isExit = false;
                isFirst = true;
            }
        }, 2000);
    }

    @Override
    protected void onNetworkChange(boolean isConnectedNetwork) {
        // On reconnect the page is reloaded and the error panel hidden only if the last load
        // failed.
        if (isConnectedNetwork) {
            if (!isSuccess && wbvRepairs != null) {
                wbvRepairs.reload();
                reRepairsInternetError.setVisibility(View.GONE);
                wbvRepairs.setVisibility(View.VISIBLE);
            }
        } else {
            // Marking the load as failed ensures that the next reconnect reloads the page.
            isSuccess = false;
            reRepairsInternetError.setVisibility(View.VISIBLE);
            wbvRepairs.setVisibility(View.GONE);
            Toast.makeText(mActivity, getString(R.string.needConnectInternet), Toast.LENGTH_SHORT).show();
        }
    }

}
