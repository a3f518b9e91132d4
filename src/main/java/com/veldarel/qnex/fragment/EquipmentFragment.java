/*
 * Shows the equipment pages of a web app inside a WebView and links them to native Android
 * features. onCreateView builds the start URL from intent extras and application settings,
 * registers a JsInteration object under the name NexWebView, and creates the RepairsPresenter that
 * makes the server calls. Page scripts ask for QR scans through that bridge. The scan result comes
 * back in onActivityResult, is looked up through the presenter, and arrives tagged in
 * onRepairsSuccess, which loads an edit page, hands equipment JSON back to the page, or switches
 * the activity to its repairs tab. State shared across these steps includes the access token, the
 * scan source, page-load flags and JSON stored as extras on the host activity's intent.
 */
package com.veldarel.qnex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.veldarel.qnex.activity.QRCodeScannerActivity;
import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseSupportFragment;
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
import com.veldarel.qnex.ui.view.IQWebView;
import com.veldarel.qnex.utils.CommonFun;
import com.veldarel.qnex.utils.DeviceType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Fragment that owns the equipment WebView, receives presenter results through IRepairsView, and
 * lets the host decide back-press handling through onBackPressed and onBackPressedEx.
 */
public class EquipmentFragment extends BaseSupportFragment implements IRepairsView, BaseDialog.OnBackPressListener {

    protected File cropFile;
    protected Uri cropImageUri;

    /**
     * 打开二维码扫描界面权限
     **/
    public static final int PERMISSION_CAMERA_QRCODESCANNER = 17;
    /**
     * 打开相机界面权限
     **/
    public static final int PERMISSION_CAMERA_PHOTOGRAPH = 18;
    /**
     * 拍照的requestCode
     **/
    public static final int REQUESTCODE_TAKEPHOTO = 19;
    /**
     * 裁剪图片的requestCode
     **/
    public static final int REQUESTCODE_CROPIMG = 20;


    public static final String SAVE_LANGUAGE = "save_language";


    /**
     * The single WebView every page load and JavaScript callback in this fragment goes through.
     */
    private IQWebView wbvEquipment;
    public static final String ACCESSTOKEN = "AccessToken";
    public static final String WEBURL = "WebUrl";
    /**
     * Token appended to every page URL and passed to every presenter call; it is empty until the
     * ACCESSTOKEN extra is read, and refreshWebPage replaces it with the application's current
     * token.
     */
    private String accessToken = "";
    RepairsPresenter repairsPresenter;
    RelativeLayout reEquipmentInternetError;

    /**
     * Records which page action started the last scan, EQUIPMENT_CODE_INSERT or
     * EQUIPMENT_CODE_UPDATE, so that onRepairsSuccess can choose what to do with the result.
     */
    public String QRCODESCANNER_CODE = "";

    /**
     * Both values are read from the application in onCreateView and written into every URL built
     * here; the add-equipment dialog reads them again before building its URL.
     */
    private Integer userStyle = 0;//客户类型
    private Integer isManage = 0;//是否有维修权限

    /**
     * Back-press state for onBackPressedEx: isFirst is true until the first press in a window, and
     * isExit becomes true on the second press; resetBackPress puts both back after two seconds.
     */
    private boolean isFirst = true;
    // 是否是点击两次退出
    private boolean isExit;
    /**
     * isError marks a failure in the load now in progress, and isSuccess records whether the last
     * load finished cleanly; onNetworkChange reloads the page only when isSuccess is false.
     */
    private boolean isError = false;
    private boolean isSuccess = true;


    /**
     * Sets up the WebView and its load tracking, builds the start URL and loads it, then creates
     * the presenter and registers the JavaScript bridge.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //语言参数在XQApplication类中
        View view = inflater.inflate(R.layout.activity_equipment, container, false);
        wbvEquipment = view.findViewById(R.id.wbvEquipment);
        reEquipmentInternetError = view.findViewById(R.id.reEquipmentInternetError);
        WebSettings settings = wbvEquipment.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        wbvEquipment.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both error callbacks set isError before onPageFinished runs, so a failed load
                // keeps isSuccess false. Clearing isError afterwards lets the next load start
                // clean.
                if (!isError) {
                    isSuccess = true;

                }
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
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

        view.findViewById(R.id.textEquipmentReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button reuses the connectivity handler; it reloads only if the
                // network is up and the last load failed.
                onNetworkChange(isNetworkConnected());
            }
        });

        userStyle = XQApplication.getInstance().getUserStyle();
        isManage = XQApplication.getInstance().getIsManage();

        // The server base from CommonFun is the default. A WEBURL extra replaces it, and an
        // ACCESSTOKEN extra adds the devices path and query. With no extras, the bare base is
        // loaded.
        String webUrl = CommonFun.getUrl();
        Intent intent = mActivity.getIntent();
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(WEBURL)) {
                webUrl = (String) bundle.get(WEBURL);
                //去掉多余"/"
                if (webUrl.endsWith("/")) {
                    webUrl = webUrl.substring(0, webUrl.length() - 1);
                }
            }

            int loginType = DeviceType.PHONE_ANDROID.getType();
            if (bundle.containsKey(ACCESSTOKEN)) {
                accessToken = (String) bundle.get(ACCESSTOKEN);
                String urlLanguageType = XQApplication.getInstance().getUrlLanguageType();

                // The query carries the token, the Android phone login type, the language type and
                // the user's type and repair permission, so the page can tailor itself to this
                // user.
                webUrl = webUrl + "/IQControlApp/devices/?token=" + accessToken +
                        "&loginType=" + loginType + "&languageType=" + urlLanguageType +
                        "&userStyle=" + userStyle + "&isManage=" + isManage;
            }
        }
        System.out.println("=====================" + webUrl);

        System.out.println(webUrl);

        wbvEquipment.loadUrl(webUrl);

        repairsPresenter = new RepairsPresenter(mActivity, this);

        // Page scripts reach the JsInteration methods through the global name NexWebView.
        wbvEquipment.addJavascriptInterface(new JsInteration(), "NexWebView");

        return view;
    }

    /**
     * 按回退时怎样处理
     */
    @Override
    public boolean onBackPressed() {
        //如果能回退
        if (wbvEquipment.canGoBack()) {
            wbvEquipment.goBack();
            Log.v("webView.goBack()", "webView.goBack()");
            return true;
        } else {
            Log.v("Conversatio退出", "Conversatio退出");
            return false;
        }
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

    /**
     * Handles results from the QR scanner started by insertEquipmentByQRCode or
     * updateEquipmentByQRCode. The result bundle must contain the scanned text before anything
     * happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // 24、25为扫码的requestCode
        if ((QRCodeScannerActivity.QRCODESCANNER_REQUEST_INSERT == requestCode || QRCodeScannerActivity.QRCODESCANNER_REQUEST_UPDATE == requestCode || QRCodeScannerActivity.RESULT_CODE_QRCODESCAN == resultCode) && bundle != null && bundle.containsKey(QRCodeScannerActivity.RESULT_QRCODESCAN)) {
            // The scanner may return a QR type as a numeric string. Integer.valueOf throws
            // NumberFormatException for non-numeric text. The parsed type is stored in the
            // application so that onRepairsSuccess can read it after the server replies.
            String qrTypeString = bundle.getString(QRCodeScannerActivity.QR_TYPE, null);
            String qrCodeResult = bundle.getString(QRCodeScannerActivity.RESULT_QRCODESCAN, "");
            if (qrTypeString != null) {
                //保存扫描类型
                Integer qrType = Integer.valueOf(qrTypeString);
                DataInfo dataInfo = new DataInfo();
                dataInfo.setQrType(qrType);
                XQApplication.getInstance().saveDataInfo(dataInfo);
            }
            //扫描设备标签
            repairsPresenter.selectEquipmentMsgByQR(accessToken, qrCodeResult);
        }
    }

    /**
     * 更新维修日志个数
     */
    public void updateEquipmentInfoNum() {
        // Goes through a new bridge object so that the page callback runs on the UI thread, the
        // same as when the page itself calls this method.
        new JsInteration().updateEquipmentInfoNum();

    }

    /**
     * Called when a dialog is dismissed with back: it marks the presenter cancelled and
     * unsubscribes it, so pending replies are dropped.
     */
    @Override
    public void DoBackPress() {
        repairsPresenter.setCancel(true);
        repairsPresenter.unSubscribe();
    }

    /**
     * Dispatches presenter replies by tag. The reply must be a JsonObject; it is turned into a
     * MsgDto by a Gson round trip, and its body is turned into a JsonObject the same way. Tags
     * that match none of the three branches are ignored.
     */
    @Override
    public <T> void onRepairsSuccess(T msg, String tag) {
        if (msg != null && msg instanceof JsonObject) {
            MsgDto msgDto = new Gson().fromJson(new Gson().toJson(msg), MsgDto.class);
            if (msgDto != null) {
                if ("selectEquipmentMsgByQR".equals(tag)) {
                    // The body is expected to hold an "equipment" object and an "orgPathList"
                    // array, the organisation chain the device sits in.
                    JsonObject equipmentVO = new Gson().fromJson(new Gson().toJson(msgDto.getMsgBody()), JsonObject.class);

                    IqCtEquipment equipment = new Gson().fromJson(new Gson().toJson(equipmentVO.get("equipment")), IqCtEquipment.class);

                    LinkedList<JsonObject> orgPathList = new Gson().fromJson(new Gson().toJson(equipmentVO.get("orgPathList")), new TypeToken<LinkedList<JsonObject>>() {
                    }.getType());

                    // qrType comes from the DataInfo saved in onActivityResult. A null value would
                    // throw when it is unboxed in the comparisons below, and types other than 0
                    // and 1 do nothing.
                    Integer qrType = XQApplication.getInstance().getDataInfo().getQrType();

                    final String ident = equipment.getIdent();
                    if (qrType == 0) {
                        int loginType = DeviceType.PHONE_ANDROID.getType();
                        String webUrl = CommonFun.getUrl();

                        // A null id means the scanned label is not yet linked to any equipment
                        // record.
                        if (equipment.getId() == null) {
                            if (QRCodeScannerActivity.EQUIPMENT_CODE_INSERT.equals(QRCODESCANNER_CODE)) {
                                String urlLanguageType = XQApplication.getInstance().getUrlLanguageType();

                                // type=0 opens the edit page in new-device mode for the scanned
                                // ident. That is only done when the scan came from the insert
                                // action; scans started by the update action get the dialog
                                // instead.
                                webUrl = webUrl + "/IQControlApp/editDevices/?token=" + accessToken +
                                       "&loginType=" + loginType + "&languageType=" + urlLanguageType + "&ident=" + ident +
                                       "&type=0&userStyle=" + userStyle + "&isManage=" + isManage;

                                wbvEquipment.loadUrl(webUrl);

                            } else {
                                new IOSBaseDialog(mActivity).builder()
                                        .setMsg(getString(R.string.dialogNoEquipmentMsg))
                                        .setNegativeButton("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();

                            }

                        } else {

                            // Builds the payload the page expects: {"HashMap": {equipmentId,
                            // equipmentName, ident, orgPathList, orgInfoList}}.
                            Map<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("equipmentId", equipment.getId());
                            paramsMap.put("equipmentName", equipment.getName());
                            paramsMap.put("ident", equipment.getIdent());
                            paramsMap.put("orgPathList", orgPathList);

                            List<JsonObject> emList = new ArrayList<>();
                            // Splits the path: its last node goes alone into orgInfoList and is
                            // removed from orgPathList. Because the map holds the same list
                            // object, a path [A, B, C] is sent as orgPathList [A, B] and
                            // orgInfoList [C]. An empty path makes getLast throw
                            // NoSuchElementException.
                            emList.add(orgPathList.getLast());
                            paramsMap.put("orgInfoList", emList);
                            orgPathList.removeLast();

                            Map<String, Object> params = new HashMap<>();
                            params.put("HashMap", paramsMap);

                            if (QRCodeScannerActivity.EQUIPMENT_CODE_INSERT.equals(QRCODESCANNER_CODE)) {

                                // For an insert scan, the payload is kept on the activity intent
                                // and the edit page is opened with type=1. When that page calls
                                // selectEquipmentInfo, it receives the stored JSON and the extra
                                // is removed.
                                mActivity.getIntent().putExtra(CommonFun.EQUIPMENT_INFO, new Gson().toJson(params));

                                String editUrl = webUrl + "/IQControlApp/editDevices/?token=" + accessToken +
                                        "&loginType=" + loginType + "&languageType=" + XQApplication.getInstance().getUrlLanguageType() +
                                        "&ident=" + ident + "&type=1&userStyle=" + userStyle + "&isManage=" + isManage;
                                wbvEquipment.loadUrl(editUrl);
                            } else {
                                // For an update scan, the payload goes straight to the page that
                                // is already showing.
                                callSelectEquipmentInfoCallBack(new Gson().toJson(params));
                            }

                        }


                    } else if (1 == qrType) {
                        //原生界面弹框
                        if (equipment.getId() == null) {
                            // A userStyle of 0 gets only a notice that the device does not exist.
                            // Other user types are offered to add it, and confirming loads the
                            // type=0 edit page.
                            if (userStyle == 0) {
                                new IOSBaseDialog(mActivity).builder()
                                        .setMsg(getString(R.string.dialogNoEquipmentMsg))
                                        .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();

                            } else {
                                new IOSBaseDialog(mActivity).builder()
                                        .setMsg(getString(R.string.dialogAddEquipmentMsg))
                                        .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String webUrl = CommonFun.getUrl();
                                                // Reads the user values again when the button is
                                                // tapped, so the URL reflects the application's
                                                // current settings rather than those from
                                                // onCreateView.
                                                userStyle = XQApplication.getInstance().getUserStyle();
                                                isManage = XQApplication.getInstance().getIsManage();
                                                int loginType = DeviceType.PHONE_ANDROID.getType();
                                                String urlLanguageType = XQApplication.getInstance().getUrlLanguageType();
                                                webUrl = webUrl + "/IQControlApp/editDevices/?token=" + accessToken +
                                                        "&loginType=" + loginType + "&languageType=" + urlLanguageType + "&ident=" + ident +
                                                        "&type=0&userStyle=" + userStyle + "&isManage=" + isManage;

                                                wbvEquipment.loadUrl(webUrl);
                                            }
                                        }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            }


                        } else {
                            //跳转我的维修日志
                            Map<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("equipmentId", equipment.getId());
                            paramsMap.put("equipmentName", equipment.getName());
                            paramsMap.put("ident", equipment.getIdent());
                            paramsMap.put("orgPathList", orgPathList);


                            Map<String, Object> params = new HashMap<>();
                            params.put("HashMap", paramsMap);

                            // The repairs screen is expected to read this JSON from the shared
                            // activity intent under EQUIPMENT_MSG.
                            mActivity.getIntent().putExtra(CommonFun.EQUIPMENT_MSG, new Gson().toJson(params));

                            // Switches tabs by passing NavigationBarActivity's click handler a
                            // dummy view that carries the repairs tab id. The host activity must
                            // be a NavigationBarActivity or the cast throws ClassCastException.
                            View v = new View(mActivity);
                            v.setId(R.id.linearRepairs);
                            ((NavigationBarActivity) mActivity).onClick(v);
                        }

                    }
                }

                // Reply to selectEquipmentMsgByUpdate, which the bridge sends when
                // selectEquipmentInfo finds no stored payload. It builds the same split-path
                // payload as the QR branch and always returns it to the page.
                if ("selectEquipmentMsgByUpdate".equals(tag)) {
                    JsonObject equipmentVO = new Gson().fromJson(new Gson().toJson(msgDto.getMsgBody()), JsonObject.class);

                    IqCtEquipment equipment = new Gson().fromJson(new Gson().toJson(equipmentVO.get("equipment")), IqCtEquipment.class);

                    LinkedList<JsonObject> orgPathList = new Gson().fromJson(new Gson().toJson(equipmentVO.get("orgPathList")), new TypeToken<LinkedList<JsonObject>>() {
                    }.getType());

                    final String organizationPath = "orgPathList";


                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("equipmentId", equipment.getId());
                    paramsMap.put("equipmentName", equipment.getName());
                    paramsMap.put("ident", equipment.getIdent());
                    paramsMap.put("orgPathList", orgPathList);

                    List<JsonObject> emList = new ArrayList<>();
                    emList.add(orgPathList.getLast());
                    paramsMap.put("orgInfoList", emList);

                    orgPathList.removeLast();

                    Map<String, Object> params = new HashMap<>();
                    params.put("HashMap", paramsMap);

                    System.out.println(organizationPath + ":   " + new Gson().toJson(orgPathList));
                    System.out.println(organizationPath + ":   " + new Gson().toJson(emList));


                    System.out.println(new Gson().toJson(params));

                    callSelectEquipmentInfoCallBack(new Gson().toJson(params));

                }


                // Reply to selectEquipmentInfoNum, sent when the bottom bar reappears. The body's
                // equipmentInfoNum is shown as the count badge on the app's launcher icon.
                if ("selectEquipmentInfoNum".equals(tag)) {
                    JsonObject numVO = new Gson().fromJson(new Gson().toJson(msgDto.getMsgBody()), JsonObject.class);
                    Integer num = numVO.get("equipmentInfoNum").getAsInt();
                    ShortcutBadger.applyCount(mActivity.getApplicationContext(), num);
                }

            }


        }
    }

    /**
     * Calls the page function selectEquipmentInfoCallBack with the JSON as a string argument.
     * Gson.toJson on a String yields a quoted, escaped literal, so {"a":1} is passed as
     * "{\"a\":1}". evaluateJavascript exists from KitKat on; older systems run the script as a
     * javascript: URL.
     */
    private void callSelectEquipmentInfoCallBack(String json) {
        String script = "selectEquipmentInfoCallBack(" + new Gson().toJson(json) + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wbvEquipment.evaluateJavascript(script, null);
        } else {
            wbvEquipment.loadUrl("javascript:" + script);
        }
    }

    /**
     * Maps server return codes to user feedback: 1005 reports the session as offline, 1900 shows a
     * toast and 2008 shows a dialog. Other codes, and replies that are not JsonObjects, show
     * nothing.
     */
    @Override
    public <T> void onRepairsFailed(T msg) {
        StringBuilder errorMsg = new StringBuilder();
        if (msg != null && msg instanceof JsonObject) {
            MsgDto msgDto = new Gson().fromJson(new Gson().toJson(msg), MsgDto.class);
            Integer rtnCode = msgDto.getRtnCode();
            // 离线
            if (1005 == rtnCode) {
                // The offline code is handed to the inherited sendMessage helper, the same path
                // skipToLogin uses.
                this.sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
            }
            if (1900 == rtnCode) {//参数为空
                errorMsg.append(getString(R.string.parameterIsNull));
                ToastCompat.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
            } else if (2008 == rtnCode) {//设备不存在
                errorMsg.append(getString(R.string.EQUIPMENT_ERROR_CODE2008));

                new IOSBaseDialog(mActivity).builder()
                        .setMsg(getString(R.string.EQUIPMENT_ERROR_CODE2008))
                        .setNegativeButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        }
    }

    /**
     * The presenter calls this instead of making a request when there is no connection.
     */
    @Override
    public void onNoInternet() {
        ToastCompat.makeText(mActivity, getString(R.string.needConnectInternet), Toast.LENGTH_LONG).show();
    }

    // 供网页JS通过"NexWebView"调用的接口方法
    public class JsInteration {

        @JavascriptInterface
        public void hideBottomBar() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.findViewById(R.id.cstlBottomBar).setVisibility(View.GONE);
                    // With the bar gone, the activity's main area is made to fill its parent.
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
                    // Puts back the height stored in NavigationBarActivity.rootHeight and asks the
                    // server for the repair-log count, whose reply updates the launcher badge.
                    mActivity.findViewById(R.id.cstlMainRoot).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, NavigationBarActivity.rootHeight));
                    repairsPresenter.selectEquipmentInfoNum(accessToken, userStyle);

                }
            });

        }

        /**
         * 扫描二维码通过设备标签插入设备信息
         * （根据用户权限级别不同返回对应的操作信息弹框）
         */
        @JavascriptInterface
        public void insertEquipmentByQRCode() {
            Intent intent = new Intent();
            intent.setClass(mActivity, QRCodeScannerActivity.class);
            intent.putExtra("userStyle", userStyle.toString());
            //二维码扫描来源
            intent.putExtra(QRCodeScannerActivity.QRCODESCANNER_CODE, QRCodeScannerActivity.EQUIPMENT_CODE_INSERT);

            // The scan source is recorded before launching, so onRepairsSuccess can tell insert
            // scans from update scans. The scanner also receives the user type as a string.
            QRCODESCANNER_CODE = QRCodeScannerActivity.EQUIPMENT_CODE_INSERT;
            // The scanner opens only when both Util_System checks pass; otherwise a toast says the
            // camera cannot be opened.
            if (Util_System.isCanResponse(mActivity, intent) && Util_System.isPermission(mActivity)) {
                startActivityForResult(intent, QRCodeScannerActivity.QRCODESCANNER_REQUEST_INSERT);
            } else {
                ToastCompat.makeText(mActivity, getString(R.string.cannotOpenCamera), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * 扫描二维码通过设备标签跟新设备信息
         * （根据用户权限级别不同返回对应的操作信息弹框）
         */
        @JavascriptInterface
        public void updateEquipmentByQRCode() {
            Intent intent = new Intent();
            intent.setClass(mActivity, QRCodeScannerActivity.class);
            intent.putExtra("userStyle", userStyle.toString());
            //二维码扫描来源
            intent.putExtra(QRCodeScannerActivity.QRCODESCANNER_CODE, QRCodeScannerActivity.EQUIPMENT_CODE_UPDATE);

            QRCODESCANNER_CODE = QRCodeScannerActivity.EQUIPMENT_CODE_UPDATE;
            if (Util_System.isCanResponse(mActivity, intent) && Util_System.isPermission(mActivity)) {
                startActivityForResult(intent, QRCodeScannerActivity.QRCODESCANNER_REQUEST_UPDATE);
            } else {
                ToastCompat.makeText(mActivity, getString(R.string.cannotOpenCamera), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * 更新维修日志信息个数
         */
        @JavascriptInterface
        public void updateEquipmentInfoNum() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks the page to run its selectEquipmentInfoNumCallBack function.
                    wbvEquipment.loadUrl("JavaScript:selectEquipmentInfoNumCallBack()");
                }
            });
        }

        /**
         * 刷新h5页面
         *
         * @param userNum         维修日志选中的标签页
         * @param repairLogStatus 用户类型
         */
        @JavascriptInterface
        public void refreshWebPage(String userNum, String repairLogStatus) {
            // Forwards to the fragment's refreshWebPage through the first fragment in the fragment
            // manager. That fragment must be an EquipmentFragment or the cast throws
            // ClassCastException. repairLogStatus is passed on as the user type.
            EquipmentFragment fragment = (EquipmentFragment) getFragmentManager().getFragments().get(0);
            fragment.refreshWebPage(userNum, repairLogStatus);

        }

        /**
         * 跳转我的维修日志页面(转入)
         *
         * @param ident 设备标识
         */
        @JavascriptInterface
        public void selectEquipmentInfo(final String ident) {
            // Uses a payload stored by the insert-scan flow in onRepairsSuccess, if there is one.
            // Otherwise it asks the server for the equipment with this ident, and the reply goes
            // to the page through the selectEquipmentMsgByUpdate branch.
            final Intent intent = mActivity.getIntent();
            final String tempEquipmentInfo = intent.getStringExtra(CommonFun.EQUIPMENT_INFO);
            if (tempEquipmentInfo != null) {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("tempEquipmentInfo:   " + tempEquipmentInfo);
                        callSelectEquipmentInfoCallBack(tempEquipmentInfo);
                    }
                });
                //选择设备后清除传过的数据
                intent.removeExtra(CommonFun.EQUIPMENT_INFO);
            } else {
                repairsPresenter.selectEquipmentMsgByUpdate(accessToken, ident);
            }

        }

        /**
         * 跳转我的维修日志页面(返回)
         *
         * @param userNum         维修日志选中的标签页
         * @param repairLogStatus 用户类型
         */
        @JavascriptInterface
        public void equipmentInfoToBack(String userNum, String repairLogStatus) {
            // Reloads the devices page with the given repair-log tab selected, the same as
            // refreshWebPage.
            refreshWebPage(userNum, repairLogStatus);
        }

        /**
         * 让用户再次登录
         */
        @JavascriptInterface
        public void skipToLogin() {
            sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
        }

    }

    /**
     * Every press that is not ignored also tells the page through onBackCallBack. Within a
     * two-second window, the first press is consumed and returns true, and the second sets isExit
     * and returns false. Later presses in that window return false at once and no longer reach the
     * page.
     */
    @Override
    public boolean onBackPressedEx() {
        if (!isExit) {
            wbvEquipment.loadUrl("JavaScript:onBackCallBack()");

            if (isFirst) {
                isFirst = false;
                resetBackPress();
                return true;
            } else {
                isExit = true;
                resetBackPress();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Each call queues its own reset. A reset queued by an earlier press can therefore end a later
     * window before its full two seconds have passed.
     */
    void resetBackPress() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isExit = false;
                isFirst = true;
            }
        }, 2000L);
    }

    /**
     * 刷新h5页面
     *
     * @param userNum   维修日志选中的标签页
     * @param userStyle 用户类型
     */
    public void refreshWebPage(String userNum, String userStyle) {
        String webUrl = CommonFun.getUrl();
        int loginType = DeviceType.PHONE_ANDROID.getType();
        accessToken = XQApplication.getInstance().getAccessToken();
        String urlLaguageType = XQApplication.getInstance().getUrlLanguageType();
        final String devicesUrl = webUrl + "/IQControlApp/devices/?token=" + accessToken +
                "&loginType=" + loginType + "&languageType=" + urlLaguageType + "&languageType=" + urlLaguageType +
                "&userStyle=" + userStyle + "&isManage=" + isManage + "&repairLogTabActive=" + userNum;

        // The load is queued on the WebView's own thread because this method is reached from the
        // JavaScript bridge thread.
        wbvEquipment.post(new Runnable() {
            @Override
            public void run() {
                wbvEquipment.loadUrl(devicesUrl);
            }
        });

    }

    /**
     * 根据传递过来的参数定位到h5设备编辑页面
     */
    public void skipToTragetUrl() {
        String webUrl;
        Intent intent = mActivity.getIntent();
        webUrl = CommonFun.getUrl();
        int loginType = DeviceType.PHONE_ANDROID.getType();

        //传入设备标识ident时跳到h5设备编辑页面
        if (intent.getStringExtra("ident") != null && intent.getStringExtra(CommonFun.EQUIPMENT_INFO) == null) {
            String equipmentIdent = intent.getStringExtra("ident");
            //语言设置
            String urlLanguageType = XQApplication.getInstance().getUrlLanguageType();
            // 编辑设备信息
            webUrl = webUrl + "/IQControlApp/editDevices/?token=" + accessToken +
                    "&loginType=" + loginType + "&languageType=" + urlLanguageType + "&ident=" + equipmentIdent +
                    "&type=0&userStyle=" + userStyle + "&isManage=" + isManage;
            intent.removeExtra("ident");
            wbvEquipment.loadUrl(webUrl);
        }

        if (intent.getStringExtra(CommonFun.EQUIPMENT_INFO) != null) {
            String ident = intent.getStringExtra("ident");
            // This URL carries no languageType parameter, unlike the other edit-page URLs.
            String equipmentInfoUrl = webUrl + "/IQControlApp/editDevices/?token=" + accessToken +
                    "&loginType=" + loginType + "&ident=" + ident + "&type=1&userStyle=" + userStyle + "&isManage=" + isManage;

            intent.removeExtra("ident");
            wbvEquipment.loadUrl(equipmentInfoUrl);
        }
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public <E> void onRepairsError(E e) {

    }

    //网络恢复时重新加载页面
    @Override
    protected void onNetworkChange(boolean isNetworkConnected) {
        if (isNetworkConnected) {
            if (!isSuccess) {
                if (wbvEquipment != null) {
                    wbvEquipment.reload();
                    reEquipmentInternetError.setVisibility(View.GONE);
                    wbvEquipment.setVisibility(View.VISIBLE);
                }

            }
        } else {
            isSuccess = false;
            reEquipmentInternetError.setVisibility(View.VISIBLE);
            wbvEquipment.setVisibility(View.GONE);
            Toast.makeText(mActivity, getString(R.string.needConnectInternet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }
}
