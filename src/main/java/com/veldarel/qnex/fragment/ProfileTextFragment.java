/*
 * Edits one profile field, picked by the "typeStr" extra of the hosting activity's intent, and
 * sends the change to the server through AccountPresenter. onCreateView reads the field type and
 * its current value, then sets up the title, hint, prefilled text and length limit. The Done click
 * rebuilds all four profile fields from the cached AccountDto, swapping in the edited one after
 * checking email or phone format, and calls updateUserDetailInfo. The presenter answers through
 * the IAccountView callbacks. On success the same field is written into the cached detail and
 * saved, and the back stack is popped. Failures and errors only show a toast.
 */
package com.veldarel.qnex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.appbase.utils.BackHandlerHelper;
import com.veldarel.qnex.R;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.event.MyEditText;
import com.veldarel.qnex.mpv.dto.AccountDto;
import com.veldarel.qnex.mpv.dto.MsgDto;
import com.veldarel.qnex.mpv.presenter.AccountPresenter;
import com.veldarel.qnex.mpv.view.IAccountView;
import com.veldarel.qnex.network.ExceptionEngine;
import com.veldarel.qnex.network.exception.ApiException;
import com.veldarel.qnex.utils.CommonFun;

import java.util.List;
import java.util.regex.Pattern;

import me.drakeet.support.toast.ToastCompat;

/**
 * 基本信息编辑
 */

public class ProfileTextFragment extends BaseSupportFragment implements IAccountView, BaseDialog.OnBackPressListener {

    /**
     * Created at the end of onCreateView and released in onDestroy; its results come back through
     * the IAccountView methods of this class.
     */
    AccountPresenter accountPresenter;
    /**
     * Read once when the view is built and reused for every update request from this screen.
     */
    String accessToken;
    /**
     * Carries the text from the last Done click to onAccountSuccess, which writes it into the
     * cached profile; it must be set before the request is sent.
     */
    String tempUserInfoStr;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_profiletext, container, false);
        accessToken = XQApplication.getInstance().getAccessToken(); ///< 访问令牌
        ///< UI初始化
        TextView textSetTitle = view.findViewById(R.id.textSetTitle);   ///< 属性标题
        MyEditText edtSetHint = view.findViewById(R.id.edtSetHint);   ///< 属性内容
        // Input comes from the activity's intent, not from fragment arguments, so the hosting
        // activity must be started with these extras.
        Bundle bundle = mActivity.getIntent().getExtras();
        // A missing key falls back to "UserNameDefined". A value that matches no case leaves
        // title, hint and text unset with no filter, and Done then sends the cached values
        // unchanged.
        final String typeStr = bundle.getString("typeStr", "UserNameDefined");
        String userInfoStr = bundle.getString("userInfoStr", "");
        switch (typeStr) {
            case "UserNameDefined":
                textSetTitle.setText(getString(R.string.userName));
                edtSetHint.setHint(getString(R.string.userName));
                edtSetHint.setText(userInfoStr);
                // setFilters replaces any filters set in the layout; typed or pasted text beyond
                // 30 characters is cut off.
                edtSetHint.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30){}});
                break;
            case "IdCardNumber":
                textSetTitle.setText(getString(R.string.employeeId));
                edtSetHint.setHint(getString(R.string.employeeId));
                edtSetHint.setText(userInfoStr);
                edtSetHint.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30){}});
                break;
            case "Email":
                textSetTitle.setText(getString(R.string.email));
                edtSetHint.setHint(getString(R.string.email));
                edtSetHint.setText(userInfoStr);
                edtSetHint.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30){}});
                break;
            case "MobilePhone":
                textSetTitle.setText(getString(R.string.phone));
                edtSetHint.setHint(getString(R.string.phone));
                edtSetHint.setText(userInfoStr);
                // Phone numbers are limited to 20 characters, unlike the 30 allowed for the other
                // fields.
                edtSetHint.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) {
                }});
                break;
        }
        ///< 返回监听
        view.findViewById(R.id.reProfileTextBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToTop();
            }
        });
        ///< 输入监听
        edtSetHint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ///< 完成
        view.findViewById(R.id.textUserDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDto accountDto = XQApplication.getInstance().getUserDetail();
                String tempUserNameDefined = accountDto.getUserNameDefined(); ///< 用户名
                String tempIdCardNumber = accountDto.getIdCardNumber();        ///< 编号
                String tempEmail = accountDto.getEmail();                      ///< 邮箱
                String tempMobilePhone = accountDto.getMobilePhone();          ///< 电话
                String strTemp = edtSetHint.getText().toString();              ///< 编辑框的内容
                // Stored before validation. If a check below fails and returns, no request is sent
                // and the stored value is only used by the next successful click.
                tempUserInfoStr = strTemp;
                switch (typeStr) {
                    case "UserNameDefined":
                        tempUserNameDefined = strTemp;
                        break;
                    case "IdCardNumber":
                        tempIdCardNumber = strTemp;
                        break;
                    case "Email":
                        // Blank or whitespace-only input skips the pattern check and is sent as it
                        // is, so the user can clear the email.
                        if ((strTemp != null) && !"".equals(strTemp.trim())) {
                            if (!Pattern.compile("^[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*@([A-Za-z0-9][-\\w]+\\.)+[A-Za-z0-9]{2,14}$").matcher(strTemp).matches()) {
                                Toast.makeText(mActivity, getString(R.string.emaialIsError), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        tempEmail = strTemp;
                        break;
                    case "MobilePhone":
                        // Same blank rule as email: empty input clears the phone without a format
                        // check.
                        if ((strTemp != null) && !"".equals(strTemp.trim())) {
                            // One or more ASCII digits only, so "+8613800000000" and
                            // "138-0000-0000" are rejected.
                            if (!Pattern.compile("^[0-9]\\d*$").matcher(strTemp).matches()) {
                                Toast.makeText(mActivity, getString(R.string.phoneIsError), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        tempMobilePhone = strTemp;
                        break;
                }
                ///< 修改用户详细信息
                accountPresenter.updateUserDetailInfo(accessToken, null, tempUserNameDefined, tempIdCardNumber, tempEmail, tempMobilePhone);
            }
        });
        // Assigned after the click listener is set up, which works because Done can only be
        // clicked once this view is shown.
        accountPresenter = new AccountPresenter(mActivity.getApplicationContext(), this);  ///< 初始化
        return view;
    }

    /**********************************************************
     * 功  能: 返回上一页
     ***********************************************************/
    public void skipToTop() {
        // Pops this screen off the stack to show the previous entry; popBackStack runs
        // asynchronously and does nothing when the stack is empty.
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null here if onCreateView never ran.
        if (null != accountPresenter) {
            accountPresenter.onDestroy();
        }
        accountPresenter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNetworkChange(boolean isConnected) {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**********************************************************
     * 功  能: 网络请求成功
     ***********************************************************/
    @Override
    public <T> void onAccountSuccess(T result, String tag) {
        if (result != null) {
            ///< 修改用户信息
            if (result instanceof JsonObject) {
                // Serializing and parsing again with Gson turns the generic JsonObject result into
                // a typed MsgDto.
                MsgDto msgDto = new Gson().fromJson(new Gson().toJson(result), MsgDto.class);
                if (msgDto != null) {
                    ///< 修改用户详细信息
                    if (AccountPresenter.UPDATEUSERDETAILINFO.equals(tag)) {
                        ///< 保存信息
                        AccountDto accountDto = XQApplication.getInstance().getUserDetail();
                        // typeStr is read again from the intent, with the same default, because
                        // the local from onCreateView is not in scope here; the field updated
                        // matches the one that was edited.
                        switch (mActivity.getIntent().getExtras().getString("typeStr", "UserNameDefined")) {
                            case "UserNameDefined":
                                accountDto.setUserNameDefined(tempUserInfoStr);
                                break;
                            case "IdCardNumber":
                                accountDto.setIdCardNumber(tempUserInfoStr);
                                break;
                            case "Email":
                                accountDto.setEmail(tempUserInfoStr);
                                break;
                            case "MobilePhone":
                                accountDto.setMobilePhone(tempUserInfoStr);
                                break;
                        }
                        // Saving the updated detail means the next Done click, on any field,
                        // starts from values that include this change.
                        XQApplication.getInstance().saveUserDetail(accountDto);
                    }
                }
            }
        }
        // Runs after every success callback, even when the result was null, not a JsonObject, or
        // had another tag, so the screen closes without updating the cache in those cases.
        skipToTop();
    }

    /**********************************************************
     * 功  能: 网络请求失败
     ***********************************************************/
    @Override
    public <T> void onAccountFailed(T result) {
        // Every failure toast starts with the generic failure text; codes recognised below add
        // more text after it.
        StringBuilder msg = new StringBuilder();
        msg.append(getString(R.string.failedInfo));
        ///< 用户状态错误
        if ((null != result) && (result instanceof JsonObject)) {
            MsgDto msgDto = new Gson().fromJson(new Gson().toJson(result), MsgDto.class);
            Integer rtnCode = msgDto.getRtnCode();
            ///< 令牌过期或者无效
            if (1005 == rtnCode) {
                // sendMessage here comes from the base class; the toast below is still shown with
                // the generic text.
                sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
            }
            ///< 参数错误
            if (1900 == rtnCode) {
                msg.append(getString(R.string.parameterIsNull));
            }
            ///< 数据验证错
            if (1403 == rtnCode) {
                msg.append(getString(R.string.USER_ERROR_CODE1403));
                // The message body is converted to a list of integer codes, and each code adds its
                // text in list order. Example: body [1400, 1408] gives failedInfo + 1403 text +
                // 1400 text + 1408 text. Codes other than these three add nothing.
                List<Integer> msgList = new Gson().fromJson(new Gson().toJson(msgDto.getMsgBody()), new TypeToken<List<Integer>>() {
                }.getType());
                if (msgList.size() != 0) {
                    for (int i = 0; i < msgList.size(); i++) {
                        ///< 用户名错误
                        if (1400 == msgList.get(i)) {
                            msg.append(getString(R.string.USER_ERROR_CODE1400));
                        }
                        ///< 手机号码错误
                        if (1407 == msgList.get(i)) {
                            msg.append(getString(R.string.USER_ERROR_CODE1407));
                        }
                        ///< 邮箱错误
                        if (1408 == msgList.get(i)) {
                            msg.append(getString(R.string.USER_ERROR_CODE1408));
                        }
                    }
                }
            }
        }
        // The text is shown whether or not any code was recognised.
        ToastCompat.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPasswordError(Integer errorCode) {

    }

    /**********************************************************
     * 功  能: 网络请求错误
     ***********************************************************/
    @Override
    public <E> void onAccountError(E error) {
        // Stays as the plain unknown-error text when error is null or is neither ApiException nor
        // Exception.
        String tempMessage = getString(R.string.unknowError);
        if (error != null) {
            /* 解析自定义异常 */
            if (error instanceof ApiException) {
                ApiException apiException = (ApiException) error;
                if (apiException.getCode() == ExceptionEngine.TIMEOUT_ERROR) {
                    tempMessage = getString(R.string.loginTimeOut);
                } else if (apiException.getCode() == ExceptionEngine.PARSE_ERROR) {
                    tempMessage = getString(R.string.parseerror);
                } else if (apiException.getCode() == ExceptionEngine.NETWORK_ERROR) {
                    tempMessage = getString(R.string.networkerror);
                } else if (apiException.getCode() == ExceptionEngine.HTTP_ERROR) {
                    // HTTP failures show the underlying status from getRealCode in the formatted
                    // message.
                    tempMessage = String.format(getString(R.string.httpError), apiException.getRealCode());
                } else {
                    // Any other ApiException code shows the exception's own message.
                    tempMessage = String.format(getString(R.string.unknowErrorWithMsg), apiException.getMessage());
                }
            }

            /* 解析其他异常信息 */
            else if (error instanceof Exception) {
                Exception exception = (Exception) error;
                // Other exceptions also show their message, in the same format as an unrecognised
                // ApiException.
                tempMessage = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
            }
        }
        ToastCompat.makeText(mActivity, tempMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onLoading() {

    }

    /**********************************************************
     * 功  能: 提示网络未连接
     ***********************************************************/
    @Override
    public void onNoInternet() {
        ToastCompat.makeText(mActivity, getString(R.string.needConnectInternet), Toast.LENGTH_LONG).show();
    }

    /**********************************************************
     * 功  能: Dialog取消事件
     ***********************************************************/
    @Override
    public void DoBackPress() {
        // Called when the dialog is dismissed with back. It marks the presenter cancelled, then
        // drops its subscription so the pending update is abandoned.
        accountPresenter.setCancel(true);
        accountPresenter.unSubscribe();
    }

    @Override
    public boolean onBackPressedEx() {
        // Hands the back press to BackHandlerHelper for this fragment; the return value tells the
        // caller whether the press was consumed.
        return BackHandlerHelper.handleBackPress(this);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this screen does not consume the back press itself.
        return false;
    }
}
