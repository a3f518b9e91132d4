/*
 * Runs the main screen: a five-tab bottom bar that swaps fragments in one container, plus the
 * account and upgrade checks made at start-up. onCreate builds the tabs and then asks the account
 * and update presenters for data using the access token held by XQApplication. Their replies come
 * back through the view callbacks below. A saved user detail starts a background Task that stores
 * the avatar locally. An upgrade reply may open a dialog once the stored prompt date has been
 * checked. Account failure code 1005 leads to sendMessage, which clears the token and logs in
 * again; success restarts this activity and failure opens LoginActivity.
 */
package com.veldarel.qnex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseFragmentActivity;
import com.veldarel.appbase.facade.SendMessageCommunitor;
import com.veldarel.appbase.utils.BackHandlerHelper;
import com.veldarel.qnex.R;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.data.UserInfo;
import com.veldarel.qnex.dialog.IOSBaseDialog;
import com.veldarel.qnex.fragment.BroadcastFragment;
import com.veldarel.qnex.fragment.EquipmentFragment;
import com.veldarel.qnex.fragment.RepairsFragment;
import com.veldarel.qnex.fragment.SchedulerFragment;
import com.veldarel.qnex.fragment.UserFragment;
import com.veldarel.qnex.mpv.dto.AccountDto;
import com.veldarel.qnex.mpv.dto.MsgDto;
import com.veldarel.qnex.mpv.dto.SoftAppInfoDto;
import com.veldarel.qnex.mpv.presenter.AccountPresenter;
import com.veldarel.qnex.mpv.presenter.LoginPresenter;
import com.veldarel.qnex.mpv.presenter.UpdatePresenter;
import com.veldarel.qnex.mpv.view.IAccountView;
import com.veldarel.qnex.mpv.view.ILoginView;
import com.veldarel.qnex.mpv.view.IUpdateView;
import com.veldarel.qnex.network.bean.respone.login.JsonBody;
import com.veldarel.qnex.network.bean.respone.login.LoginResponeBean;
import com.veldarel.qnex.network.ExceptionEngine;
import com.veldarel.qnex.network.exception.ApiException;
import com.veldarel.qnex.update.IQUpdate;
import com.veldarel.qnex.utils.CommonFun;
import com.veldarel.qnex.utils.DeviceType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class NavigationBarActivity extends BaseFragmentActivity implements ILoginView,
        IAccountView, IUpdateView, View.OnClickListener, BaseDialog.OnBackPressListener,
        SendMessageCommunitor {
    /**
     * Bundle keys for the access token and base URL extras that onLoginSuccess puts on the intent
     * when it restarts this activity.
     */
    public static final String ACCESSTOKEN = "AccessToken";
    public static final String WEBURL = "WebUrl";
    private LinearLayout linearEquipment;
    private LinearLayout linearBroadcast;
    private LinearLayout linearScheduler;
    private LinearLayout linearRepairs;
    private LinearLayout linearUser;
    private ImageView imageEquipment;
    private ImageView imageBroadcast;
    private ImageView imageScheduler;
    private ImageView imageRepairs;
    private ImageView imageUser;
    private TextView textEquipment;
    private TextView textBroadcast;
    private TextView textScheduler;
    private TextView textRepairs;
    private TextView textUser;
    /**
     * Index (0 to 4) of the tab now shown; it is also the index of that tab's fragment in
     * mFragements.
     */
    private int nowTab = 0;
    /**
     * Holds one slot per tab, in the same order as the tabs, and fills each slot the first time
     * its tab is opened; slot 0 is filled in initParams.
     */
    private List<Fragment> mFragements;
    private int containerId;
    private FragmentManager mFragmentManager;
    /**
     * Time in milliseconds of the back press that last showed the "press again" toast; 0 until
     * then.
     */
    private long lastBackPress;
    /**
     * Names the tab that is highlighted now, so onTabViewSelected can turn just that tab back to
     * its normal icon and colour; the strings must match the ones set in its switch.
     */
    private String lastSelected = null;
    /**
     * 登录Presenter
     */
    LoginPresenter loginPresenter;
    /**
     * 用户信息Presenter
     */
    AccountPresenter accountPresenter;
    /**
     * 升级Presenter
     */
    UpdatePresenter updatePresenter;

    /**
     * 保存语言的key
     */
    public static final String SAVE_LANGUAGE = "save_language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉actionbar标题栏
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ButterKnife.bind(this);
        setContentView(R.layout.activity_home);
        // initViews has to run before initParams, because initParams calls onTabViewSelected,
        // which uses the image and text views.
        initViews();

        initParams();

        // From API 21 the status bar is given a solid colour instead of a translucent one; the
        // light-status-bar flag only takes effect from API 23, where it draws dark status icons.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = this.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#FFE5EAEE"));
            w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        linearEquipment.setOnClickListener(this);
        linearBroadcast.setOnClickListener(this);
        linearScheduler.setOnClickListener(this);
        linearRepairs.setOnClickListener(this);
        linearUser.setOnClickListener(this);

        // 底部
        textEquipment.setText(R.string.equipment);
        textBroadcast.setText(R.string.boradcast);
        textScheduler.setText(R.string.scheduler);
        textRepairs.setText(R.string.repairs);
        textUser.setText(R.string.personalCenter);

        // The presenters report back to this activity through the ILoginView, IAccountView and
        // IUpdateView callbacks; loginPresenter is used only when sendMessage logs in again.
        loginPresenter = new LoginPresenter(getApplicationContext(), this);
        accountPresenter = new AccountPresenter(getApplicationContext(), this);
        updatePresenter = new UpdatePresenter(getApplicationContext(), this);
        // 查询用户信息
        String accessToken = XQApplication.getInstance().getAccessToken();
        // Both requests use the same stored token; their results arrive later in
        // onAccountSuccess/onAccountFailed/onAccountError and
        // onUpdateSuccess/onUpdateFailed/onUpdateError.
        accountPresenter.selectUserDetail(accessToken);
        // 查询升级信息
        updatePresenter.selectSoftAppInfo(accessToken, 1);
    }

    private void initViews() {
        //获取tab的layout对象
        linearEquipment = findViewById(R.id.linearEquipment);
        linearBroadcast = findViewById(R.id.linearBroadcast);
        linearScheduler = findViewById(R.id.linearScheduler);
        linearRepairs = findViewById(R.id.linearRepairs);
        linearUser = findViewById(R.id.linearUser);

        imageEquipment = findViewById(R.id.imageEquipment);
        imageBroadcast = findViewById(R.id.imageBroadcast);
        imageScheduler = findViewById(R.id.imageScheduler);
        imageRepairs = findViewById(R.id.imageRepairs);
        imageUser = findViewById(R.id.imageUser);

        textEquipment = findViewById(R.id.textEquipment);
        textBroadcast = findViewById(R.id.textBroadcast);
        textScheduler = findViewById(R.id.textScheduler);
        textRepairs = findViewById(R.id.textRepairs);
        textUser = findViewById(R.id.textUser);
    }

    private void initParams() {
        //获取fragment管理者
        mFragmentManager = getSupportFragmentManager();
        // Every tab fragment is added to this one container and shown or hidden there, never
        // replaced.
        containerId = R.id.wbvNex;//fragment容器

        //开启事务
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        //设置默认选中主页
        mFragements = new ArrayList<>(5);
        mFragements.add(new EquipmentFragment());
        mFragements.add(null);
        mFragements.add(null);
        mFragements.add(null);
        mFragements.add(null);
        transaction.add(containerId, mFragements.get(0));
        //提交事务
        transaction.commit();
        // Highlights tab 0 to match nowTab's starting value of 0.
        onTabViewSelected(0);
    }

    @Override
    public void onClick(View v) {
        //Fragment切换
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        switch (v.getId()) {
            case R.id.linearEquipment:
                if (nowTab != 0) {
                    // The slot at nowTab is never null here: slot 0 exists from initParams, and
                    // every other tab has its slot filled when it first becomes nowTab.
                    transaction.hide(mFragements.get(nowTab));
                    nowTab = 0;
                    onTabViewSelected(nowTab);
                    if (mFragements.get(nowTab) == null) {
                        mFragements.set(nowTab, new EquipmentFragment());
                        transaction.add(containerId, mFragements.get(nowTab));
                    } else {
                        transaction.show(mFragements.get(nowTab));
                        // The cast holds because slot 0 only ever holds an EquipmentFragment; the
                        // same goes for slots 1 to 3 in the branches below.
                        EquipmentFragment fragment = (EquipmentFragment) mFragements.get(nowTab);
                        fragment.updateEquipmentInfoNum();
                        fragment.skipToTragetUrl();
                    }
                }
                break;

            case R.id.linearBroadcast:
                if (nowTab != 1) {
                    transaction.hide(mFragements.get(nowTab));
                    nowTab = 1;
                    onTabViewSelected(nowTab);
                    if (mFragements.get(nowTab) == null) {
                        mFragements.set(nowTab, new BroadcastFragment());
                        transaction.add(containerId, mFragements.get(nowTab));
                    } else {
                        transaction.show(mFragements.get(nowTab));
                        BroadcastFragment fragment = (BroadcastFragment) mFragements.get(nowTab);
                        fragment.updateEquipmentInfoNum();
                    }
                }
                break;
            case R.id.linearScheduler:
                if (nowTab != 2) {
                    transaction.hide(mFragements.get(nowTab));
                    nowTab = 2;
                    onTabViewSelected(nowTab);
                    if (mFragements.get(nowTab) == null) {
                        mFragements.set(nowTab, new SchedulerFragment());
                        transaction.add(containerId, mFragements.get(nowTab));
                    } else {
                        transaction.show(mFragements.get(nowTab));
                        SchedulerFragment fragment = (SchedulerFragment) mFragements.get(nowTab);
                        fragment.updateEquipmentInfoNum();
                    }
                }
                break;
            case R.id.linearRepairs:
                if (nowTab != 3) {
                    transaction.hide(mFragements.get(nowTab));
                    nowTab = 3;
                    onTabViewSelected(nowTab);
                    if (mFragements.get(nowTab) == null) {
                        mFragements.set(nowTab, new RepairsFragment());
                        transaction.add(containerId, mFragements.get(nowTab));
                    } else {
                        transaction.show(mFragements.get(nowTab));
                        RepairsFragment fragment = (RepairsFragment) mFragements.get(nowTab);
                        fragment.updateEquipmentInfoNum();
                        fragment.skipToTragetUrl();
                    }
                }
                break;
            case R.id.linearUser:
                if (nowTab != 4) {
                    transaction.hide(mFragements.get(nowTab));
                    nowTab = 4;
                    onTabViewSelected(nowTab);
                    if (mFragements.get(nowTab) == null) {
                        mFragements.set(nowTab, new UserFragment());
                        transaction.add(containerId, mFragements.get(nowTab));
                    } else {
                        transaction.show(mFragements.get(nowTab));
                    }
                }
                break;
        }
        //提交事务
        transaction.commitAllowingStateLoss();
    }

    /**
     * Indexes outside 0 to 4 are ignored. The selected flag is cleared on all five labels, but
     * only the tab named by lastSelected has its icon and colour reset, because the other tabs
     * already show the normal look. The new tab is then given its selected icon and colour and
     * becomes lastSelected. On the first call lastSelected is null, so no tab is reset.
     */
    private void onTabViewSelected(int tabIndex) {
        if (tabIndex < 0 || tabIndex > 4) {
            return;
        }

        textEquipment.setSelected(false);
        textBroadcast.setSelected(false);
        textScheduler.setSelected(false);
        textRepairs.setSelected(false);
        textUser.setSelected(false);

        // 未选中图标和字体颜色
        if (lastSelected != null) {
            if ("imageEquipment".equals(lastSelected)) {
                imageEquipment.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.devicesnormal, null));
                textEquipment.setTextColor(Color.parseColor("#FFB9C6D0"));
            } else if ("imageBroadcast".equals(lastSelected)) {
                imageBroadcast.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.broadcast_normal, null));
                textBroadcast.setTextColor(Color.parseColor("#FFB9C6D0"));
            } else if ("imageScheduler".equals(lastSelected)) {
                imageScheduler.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.scheduler_normal, null));
                textScheduler.setTextColor(Color.parseColor("#FFB9C6D0"));
            } else if ("imageRepairs".equals(lastSelected)) {
                imageRepairs.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.repairnormal, null));
                textRepairs.setTextColor(Color.parseColor("#FFB9C6D0"));
            } else if ("imageUser".equals(lastSelected)) {
                imageUser.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mynormal, null));
                textUser.setTextColor(Color.parseColor("#FFB9C6D0"));
            }
        }

        switch (tabIndex) {
            case 0:
                lastSelected = "imageEquipment";
                imageEquipment.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.devicesselected, null));
                textEquipment.setTextColor(Color.parseColor("#FF007BFF"));
                textEquipment.setSelected(true);
                break;

            case 1:
                lastSelected = "imageBroadcast";
                imageBroadcast.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.broadcast_selected, null));
                textBroadcast.setTextColor(Color.parseColor("#FF007BFF"));
                textBroadcast.setSelected(true);
                break;
            case 2:
                lastSelected = "imageScheduler";
                imageScheduler.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.scheduler_selected, null));
                textScheduler.setTextColor(Color.parseColor("#FF007BFF"));
                textScheduler.setSelected(true);
                break;
            case 3:
                lastSelected = "imageRepairs";
                imageRepairs.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.repairselected, null));
                textRepairs.setTextColor(Color.parseColor("#FF007BFF"));
                textRepairs.setSelected(true);
                break;
            case 4:
                lastSelected = "imageUser";
                imageUser.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.myselected, null));
                textUser.setTextColor(Color.parseColor("#FF007BFF"));
                textUser.setSelected(true);
                break;
        }
    }

    /**
     * Shared by every instance of this activity because it is static. It is measured at most once
     * with a non-zero result, then kept.
     */
    public static int rootHeight = 0;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The root view's height is read on the first focus change, because before layout it can
        // still be 0. If it reads 0 again, the next focus change tries once more.
        if (rootHeight == 0) {
            View root = this.findViewById(R.id.cstlMainRoot);
            rootHeight = root.getHeight();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onCompleted() {
    }

    /**
     * 是否用户名错误
     */
    public void onInvalidLoginUserName() {

    }

    /**
     * 是否用户密码错误
     */
    public void onInvalidLoginPassword() {

    }

    /**
     * 查询用户信息
     */
    @Override
    public <T> void onAccountSuccess(T t, String method) {
        System.out.println("onAccountSuccess:   " + method);
        if (t != null) {
            if (t instanceof JsonObject) {
                Gson gson = new Gson();
                MsgDto msgDto = gson.fromJson(gson.toJson(t), MsgDto.class);
                if (msgDto != null && msgDto.getMsgBody() != null) {
                    if (AccountPresenter.SELECTUSERDETAIL.equals(method)) {
                        AccountDto account = gson.fromJson(
                                gson.toJson(msgDto.getMsgBody()), AccountDto.class);
                        // The detail is saved before Task starts, because Task reads the avatar
                        // path back from XQApplication. The "233" argument is only printed by
                        // Task.
                        XQApplication.getInstance().saveUserDetail(account);
                        new NavigationBarActivity.Task().execute("233");

                    } else if (AccountPresenter.UPDATEACCESSTOKENLIFECYCLE.equals(method)) {

                    }
                }
            }
        }
    }

    @Override
    public <T> void onAccountFailed(T t) {
        StringBuilder info = new StringBuilder();
        info.append(getString(R.string.failedInfo));
        if (t != null) {
            if (t instanceof JsonObject) {
                Gson gson = new Gson();
                MsgDto msgDto = gson.fromJson(gson.toJson(t), MsgDto.class);
                // rtnCode is unboxed when it is compared with the int literals below.
                Integer rtnCode = msgDto.getRtnCode();

                // 被挤下线
                if (1005 == rtnCode) {
                    sendMessage(CommonFun.OFFLINE_CODE);
                }

                if (1900 == rtnCode) {
                    info.append(getString(R.string.parameterIsNull));
                }
            }
        }

        // The toast is shown for every failure. The parameterIsNull text is added only for code
        // 1900 in the reply body.
        ToastCompat.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public <E> void onAccountError(E e) {
        String errorInfo = getString(R.string.unknowError);
        if (e != null) {
            if (e instanceof ApiException) {
                ApiException exception = (ApiException) e;
                if (exception.getCode() == ExceptionEngine.TIMEOUT_ERROR) {
                    errorInfo = getString(R.string.loginTimeOut);
                } else if (exception.getCode() == ExceptionEngine.PARSE_ERROR) {
                    errorInfo = getString(R.string.parseerror);
                } else if (exception.getCode() == ExceptionEngine.NETWORK_ERROR) {
                    errorInfo = getString(R.string.networkerror);
                } else if (exception.getCode() == ExceptionEngine.HTTP_ERROR) {
                    errorInfo = String.format(getString(R.string.httpError), exception.getRealCode());
                } else {
                    errorInfo = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
                }

            } else if (e instanceof Exception) {
                Exception exception = (Exception) e;
                errorInfo = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
            }
        }
        ToastCompat.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
    }

    /**
     * 升级信息
     */
    @Override
    public <T> void onUpdateSuccess(T t) {
        if (t != null) {
            if (t instanceof JsonObject) {
                Gson gson = new Gson();
                MsgDto msgDto = gson.fromJson(gson.toJson(t), MsgDto.class);
                if (msgDto != null) {
                    SoftAppInfoDto info = gson.fromJson(gson.toJson(msgDto.getMsgBody()), SoftAppInfoDto.class);
                    final String packAddr = info != null ? info.getPackAddr() : null;
                    if (packAddr == null || "".equals(packAddr.trim())) {
                        return;
                    }

                    String lastUpdateTime = info.getUpdateTime();
                    if (!CommonFun.isUpdate(CommonFun.updateTime, lastUpdateTime)) {
                        return;
                    }
                    // The date has no time part and uses the default time zone, so the stored
                    // prompt date changes only when the local calendar day changes.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String today = sdf.format(new Date());
                    // The listeners below are anonymous classes, where "this" would mean the
                    // listener, so the activity is captured here.
                    final NavigationBarActivity activity = this;

                    String updateTime = XQApplication.getInstance().getUpdateTime();
                    if (updateTime != null && !CommonFun.isUpdate(updateTime, today)) {
                        return;
                    }
                    // 记录本次提示升级的日期
                    XQApplication.getInstance().saveUpdateTime(today);

                    new IOSBaseDialog(this)
                            .builder()
                            .setMsg(getString(R.string.dialogLastestVersionMsg))
                            .setPositiveButton(getString(R.string.updateNow), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IQUpdate iqUpdate = new IQUpdate(
                                            activity, activity, packAddr);
                                    // The package address is taken from the reply and captured in
                                    // a final variable so the click listener can read it.
                                    iqUpdate.downloadApk();
                                }
                            })
                            .setNegativeButton(getString(R.string.later), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
            }
        }
    }

    @Override
    public <T> void onUpdateFailed(T t) {
        StringBuilder info = new StringBuilder();
        info.append(getString(R.string.failedInfo));
        if (t != null) {
            if (t instanceof JsonObject) {
                Gson gson = new Gson();
                MsgDto msgDto = gson.fromJson(gson.toJson(t), MsgDto.class);
                Integer rtnCode = msgDto.getRtnCode();

                if (1900 == rtnCode) {
                    info.append(getString(R.string.parameterIsNull));
                }
            }
        }

        ToastCompat.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public <E> void onUpdateError(E e) {
        String errorInfo = getString(R.string.unknowError);
        if (e != null) {
            if (e instanceof ApiException) {
                ApiException exception = (ApiException) e;
                if (exception.getCode() == ExceptionEngine.TIMEOUT_ERROR) {
                    errorInfo = getString(R.string.loginTimeOut);
                } else if (exception.getCode() == ExceptionEngine.PARSE_ERROR) {
                    errorInfo = getString(R.string.parseerror);
                } else if (exception.getCode() == ExceptionEngine.NETWORK_ERROR) {
                    errorInfo = getString(R.string.networkerror);
                } else if (exception.getCode() == ExceptionEngine.HTTP_ERROR) {
                    errorInfo = String.format(getString(R.string.httpError), exception.getRealCode());
                } else {
                    errorInfo = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
                }

            } else if (e instanceof Exception) {
                Exception exception = (Exception) e;
                errorInfo = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
            }
        }

    }

    /**
     * 自动重新登录
     */
    @Override
    public <T> void onLoginSuccess(T t) {

        // Handles the automatic re-login started by sendMessage. Only a LoginResponeBean with a
        // message body is acted on.
        if (t != null) {
            if (t instanceof LoginResponeBean) {
                LoginResponeBean loginResponeBean = (LoginResponeBean) t;
                JsonBody body = loginResponeBean.getJsonBody();
                if (body != null && body.getMsgBody() != null) {
                    String accessToken = body.getMsgBody().getAccessToken();
                    Integer userStyle = body.getMsgBody().getUserStyle();
                    Integer isManage = body.getMsgBody().getIsManage();
                    List<UserInfo> userList = XQApplication.getInstance().getUserList();
                    // Writes the new token into the first stored user entry and keeps that entry's
                    // name, password and verify fields.
                    if (userList != null && !userList.isEmpty()) {
                        XQApplication.getInstance().updateUserInfo(
                                userList.get(0).getName(), userList.get(0).getPassword(), accessToken,
                                userList.get(0).getVerifyCode(), userList.get(0).getVerifyKeyCode());
                    }
                    // The token is set before the new activity starts, because its onCreate reads
                    // the token from XQApplication to reload the user detail and upgrade info.
                    XQApplication.getInstance().setAccessToken(accessToken);
                    XQApplication.getInstance().saveUserStyle(userStyle);
                    XQApplication.getInstance().saveIsManage(isManage);
                    // Replaces this screen with a fresh NavigationBarActivity, so the tabs and
                    // presenters start over with the new token; the extras carry the base URL and
                    // the token.
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(this, NavigationBarActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString(WEBURL, CommonFun.getUrl());
                    bundle.putString(ACCESSTOKEN, accessToken);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public <T> void onLoginFailed(T t) {
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public <E> void onLoginError(E e) {
        String errorInfo = getString(R.string.unknowError);
        if (e != null) {
            if (e instanceof ApiException) {
                ApiException exception = (ApiException) e;
                if (exception.getCode() == ExceptionEngine.TIMEOUT_ERROR) {
                    errorInfo = getString(R.string.loginTimeOut);
                } else if (exception.getCode() == ExceptionEngine.PARSE_ERROR) {
                    errorInfo = getString(R.string.parseerror);
                } else if (exception.getCode() == ExceptionEngine.NETWORK_ERROR) {
                    errorInfo = getString(R.string.networkerror);
                } else if (exception.getCode() == ExceptionEngine.HTTP_ERROR) {
                    errorInfo = String.format(getString(R.string.httpError), exception.getRealCode());
                } else {
                    errorInfo = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
                }

            } else if (e instanceof Exception) {
                Exception exception = (Exception) e;
                errorInfo = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
            }
        }
        ToastCompat.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendMessage(String message) {
        XQApplication.getInstance().setAccessToken(null);
        List<UserInfo> userList = XQApplication.getInstance().getUserList();
        int deviceTypeGlobal = DeviceType.PHONE_ANDROID.getType();
        if (userList != null && !userList.isEmpty()) {
            UserInfo userInfo = userList.get(0);
            DeviceType deviceType = XQApplication.getInstance().getDeviceType();
            deviceTypeGlobal = (deviceType != null) ? deviceType.getType() : deviceTypeGlobal;

            loginPresenter.login(userInfo.getName(), userInfo.getPassword(), null, null, deviceTypeGlobal);
        } else {
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    /**
     * 是否接收到验证码URL
     */
    public void onRequestVerifyCodeURLStart() {

    }

    /**
     * 是否接收到验证码URL
     */
    public <T> void onRequestVerifyCodeURLSuccess(T t) {

    }

    /**
     * 是否接收到验证码URL
     */
    public <T> void onRequestVerifyCodeURLFailed(T t) {

    }

    /**
     * 是否接收到验证码URL
     */
    public <E> void onRequestVerifyCodeURLError(E e) {

    }

    /**
     * 是否接收到验证码URL
     */
    public void onRequestVerifyCodeURLCompleted() {

    }

    /**
     * 验证码校验
     */
    public void onVerifyLoginDataStart() {

    }

    /**
     * 验证码校验
     */
    public <T> void onVerifyLoginDataSuccess(T t) {

    }

    /**
     * 验证码校验
     */
    public <T> void onVerifyLoginDataFailed(T t) {

    }

    /**
     * 验证码校验
     */
    public <E> void onVerifyLoginDataError(E e) {

    }

    /**
     * 验证码校验
     */
    public void onVerifyLoginDataCompleted() {

    }

    /**
     * 是否登录开始
     */
    public void onLoginStart() {

    }

    /**
     * 是否登录完成
     */
    public void onLoginCompleted() {

    }

    @Override
    public void onPasswordError(Integer code) {
    }

    @Override
    public void onNoInternet() {
        ToastCompat.makeText(this, getString(R.string.needConnectInternet), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("NavigationBarActivity.onDestroy():   ");
        if (accountPresenter != null) {
            accountPresenter.onDestroy();
        }
        accountPresenter = null;
        if (updatePresenter != null) {
            updatePresenter.onDestroy();
        }
        updatePresenter = null;
    }

    @Override
    public void DoBackPress() {
        accountPresenter.setCancel(true);
        accountPresenter.unSubscribe();

        updatePresenter.setCancel(true);
        updatePresenter.unSubscribe();
    }

    @Override
    public void onBackPressed() {
        if (!BackHandlerHelper.handleBackPress(this)) {
            if (System.currentTimeMillis() - lastBackPress < 2000) {
                super.onBackPressed();
            } else {
                lastBackPress = System.currentTimeMillis();
                ToastCompat.makeText(this, getString(R.string.pressagainandexit), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 下载用户头像并保存到本地
     */
    class Task extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                System.out.println("params:   " + params[0]);
                AccountDto account = XQApplication.getInstance().getUserDetail();
                String headUrl = CommonFun.getUrl() + account.getUserHead();
                HttpURLConnection conn = (HttpURLConnection) new URL(headUrl).openConnection();
                // Only the connect step has a 6000 ms limit; reading the response has none set.
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                File headDir = NavigationBarActivity.this.getExternalFilesDir("UserHead");
                if (!headDir.exists()) {
                    headDir.mkdir();
                }
                // The fixed file name means each run overwrites the avatar saved before.
                String headPath = headDir.getAbsolutePath() + "/userHead.jpg";
                try (FileOutputStream fos = new FileOutputStream(headPath)) {
                    // Quality 100 is the highest JPEG setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                // 头像改为本地路径
                AccountDto savedAccount = XQApplication.getInstance().getUserDetail();
                savedAccount.setUserHead(headPath);
                XQApplication.getInstance().saveUserDetail(savedAccount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
