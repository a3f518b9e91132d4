/*
 * Lets the user change their password. The view holds three masked fields for the old, new and
 * confirmation passwords, each with its own show/hide toggle. The Done button passes all three,
 * plus the access token read when the view was built, to an AccountPresenter. The presenter
 * reports back through the IAccountView callbacks below. On success the stored user entry is
 * rewritten with the confirmation value and the back stack is popped; failures and errors only
 * show a toast. The presenter exists from the end of onCreateView until onDestroy, so anything
 * that uses it must run in that window.
 */
package com.veldarel.qnex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.appbase.utils.BackHandlerHelper;
import com.veldarel.qnex.R;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.data.UserInfo;
import com.veldarel.qnex.event.MyEditText;
import com.veldarel.qnex.mpv.dto.MsgDto;
import com.veldarel.qnex.mpv.presenter.AccountPresenter;
import com.veldarel.qnex.mpv.view.IAccountView;
import com.veldarel.qnex.network.ExceptionEngine;
import com.veldarel.qnex.network.exception.ApiException;
import com.veldarel.qnex.utils.CommonFun;

import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class PasswordFragment extends BaseSupportFragment implements IAccountView, BaseDialog.OnBackPressListener {

    /**
     * Tag values kept on each toggle's wrapper layout. The Visible tag goes with masked text and
     * the InVisible tag with plain text, so the tag never has to match the label.
     */
    public static final String TAG_PASSWORD_VISIBLE = "Visible";
    public static final String TAG_PASSWORD_INVISIBLE = "InVisible";
    /**
     * Read once in onCreateView. A token that changes later is not seen until the view is rebuilt.
     */
    String accessToken;
    AccountPresenter accountPresenter;
    /**
     * Holds the confirmation field's value from the last Done click, because onAccountSuccess
     * receives no password and needs it to rewrite the stored user.
     */
    String tempPassword;//临时用于更改密码后的数据同步

    public PasswordFragment() {
        // Required empty public constructor
    }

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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_password, container, false);
        // Cached here for every later Done click, rather than looked up again on each click.
        accessToken = XQApplication.getInstance().getAccessToken();
        final MyEditText edtOldPassword = view.findViewById(R.id.edtOldPassword);
        final MyEditText edtNewPassword = view.findViewById(R.id.edtNewPassword);
        final MyEditText edtConfirmPassword = view.findViewById(R.id.edtConfirmPassword);
        final RelativeLayout reHideOldPassword = view.findViewById(R.id.reHideOldPassword);
        final ImageView imgHideOldPassword = view.findViewById(R.id.imgHideOldPassword);
        final RelativeLayout reHideNewPassword = view.findViewById(R.id.reHideNewPassword);
        final ImageView imgHideNewPassword = view.findViewById(R.id.imgHideNewPassword);
        final RelativeLayout reHideConfirmPassword = view.findViewById(R.id.reHideConfirmPassword);
        final ImageView imgHideConfirmPassword = view.findViewById(R.id.imgHideConfirmPassword);
        // All three fields start masked while their toggle tags are still null.
        edtOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        view.findViewById(R.id.reChangePasswordBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToTop();
            }
        });
        // A null tag falls into the else branch, so the first click reveals the text and sets
        // InVisible. The second click sees InVisible, masks the text and sets Visible. From then
        // on each click alternates, and the icon changes along with the text.
        view.findViewById(R.id.reHideOldPassword).setOnClickListener(new View.OnClickListener() {//控制显示和不显示旧密码
            @Override
            public void onClick(View view) {
                Object tag = reHideOldPassword.getTag();
                if (null != tag && !TAG_PASSWORD_VISIBLE.equals(tag)) {
                    reHideOldPassword.setTag(TAG_PASSWORD_VISIBLE);
                    imgHideOldPassword.setImageResource(R.drawable.hidepassword);
                    edtOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    reHideOldPassword.setTag(TAG_PASSWORD_INVISIBLE);
                    imgHideOldPassword.setImageResource(R.drawable.showpassword);
                    edtOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        view.findViewById(R.id.reHideNewPassword).setOnClickListener(new View.OnClickListener() {//控制显示和隐藏新密码
            @Override
            public void onClick(View view) {
                Object tag = reHideNewPassword.getTag();
                if (null != tag && !TAG_PASSWORD_VISIBLE.equals(tag)) {
                    reHideNewPassword.setTag(TAG_PASSWORD_VISIBLE);
                    imgHideNewPassword.setImageResource(R.drawable.hidepassword);
                    edtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    reHideNewPassword.setTag(TAG_PASSWORD_INVISIBLE);
                    imgHideNewPassword.setImageResource(R.drawable.showpassword);
                    edtNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        view.findViewById(R.id.reHideConfirmPassword).setOnClickListener(new View.OnClickListener() {//控制显示和隐藏密码
            @Override
            public void onClick(View view) {
                Object tag = reHideConfirmPassword.getTag();
                if (null != tag && !TAG_PASSWORD_VISIBLE.equals(tag)) {
                    reHideConfirmPassword.setTag(TAG_PASSWORD_VISIBLE);
                    imgHideConfirmPassword.setImageResource(R.drawable.hidepassword);
                    edtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    reHideConfirmPassword.setTag(TAG_PASSWORD_INVISIBLE);
                    imgHideConfirmPassword.setImageResource(R.drawable.showpassword);
                    edtConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        // Reads the fields when clicked, not when the view is built. Checking the input is left to
        // the presenter, which reports problems through onPasswordError.
        view.findViewById(R.id.textPasswordDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strOldPassword = edtOldPassword.getText().toString();
                String strNewPassword = edtNewPassword.getText().toString();
                String strConfirmPassword = edtConfirmPassword.getText().toString();
                // Must be saved before the request starts, since the success callback reads it
                // later.
                tempPassword = strConfirmPassword;
                // accountPresenter is only assigned below, but the listener reads the field at
                // click time, by which point it is set.
                accountPresenter.updateUserPassword(accessToken, strOldPassword, strNewPassword, strConfirmPassword);
            }
        });
        // Built with the application context, so the presenter does not keep the activity alive
        // through that reference.
        accountPresenter = new AccountPresenter(mActivity.getApplicationContext(), this);
        return view;
    }

    /**
     * Pops the fragment manager's back stack and returns to whatever entry lies beneath this one.
     * It is used both by the back arrow and after every success callback.
     */
    public void skipToTop() {
        getFragmentManager().popBackStack();
    }

    @Override
    protected void handleMessage(Message msg) {

    }


    @Override
    protected void onNetworkChange(boolean isConnected) {

    }

    /**
     * Always returns false for this listener. Back handling that does something goes through
     * DoBackPress and onBackPressedEx.
     */
    @Override
    public boolean onBackPressed() {
        return false;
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

    /**
     * The null check covers a fragment destroyed before onCreateView built the presenter. Nulling
     * the field afterwards means a later DoBackPress would throw rather than reach a released
     * presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * Only a JsonObject result is read. It is converted to MsgDto by serialising it with Gson and
     * parsing it back. The stored user is rewritten only when the api tag equals
     * UPDATEUSERPASSWORD, yet skipToTop runs for every result, including null or non-JSON ones.
     */
    @Override
    public <T> void onAccountSuccess(T result, String api) {
        if (null != result && result instanceof JsonObject) {
            MsgDto resultDto = new Gson().fromJson(new Gson().toJson(result), MsgDto.class);
            if (null != resultDto) {
                if (AccountPresenter.UPDATEUSERPASSWORD.equals(api)) {
                    List<UserInfo> userInfoList = XQApplication.getInstance().getUserList();
                    // Expects at least one stored user, since get(0) throws on an empty list. Only
                    // that first entry is rewritten.
                    String userName = userInfoList.get(0).getName();
                    String newPassword = tempPassword;
                    String accessToken = userInfoList.get(0).getAccessToken();
                    String verifyCode = userInfoList.get(0).getVerifyCode();
                    String verifyKeyCode = userInfoList.get(0).getVerifyKeyCode();
                    // Keeps the entry's name, token and verify codes unchanged, and replaces only
                    // the password with the value captured at Done.
                    XQApplication.getInstance().updateUserInfo(userName, newPassword, accessToken, verifyCode, verifyKeyCode);
                    ToastCompat.makeText(mActivity, getString(R.string.changePasswordSuccess), Toast.LENGTH_SHORT).show();
                }
            }
        }
        skipToTop();
    }


    /**
     * Maps the server's return code to a message. For example, 1000 shows the wrong-old-password
     * text and 1001 asks for the old password. Code 1005 sends CommonFun.OFFLINE_CODE through
     * sendMessage; because 1005 is not in the message chain, the toast built for it is empty.
     */
    @Override
    public <T> void onAccountFailed(T result) {
        StringBuilder toastString = new StringBuilder();
        if (null != result && result instanceof JsonObject) {
            MsgDto resultDto = new Gson().fromJson(new Gson().toJson(result), MsgDto.class);
            // The Integer is unboxed by each comparison below, so the result must carry a return
            // code.
            Integer rtnCode = resultDto.getRtnCode();
            if (1005 == rtnCode) {
                sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
            }
            if (1000 == rtnCode) {
                toastString.append(getString(R.string.oldPasswordWrong));
            } else if (1001 == rtnCode) {
                toastString.append(getString(R.string.enterOldPassword));
            } else if (1003 == rtnCode) {
                toastString.append(getString(R.string.LOGIN_ERROR_CODE1003));
            } else if (1006 == rtnCode) {
                toastString.append(getString(R.string.LOGIN_ERROR_CODE1006));
            }
        }
        // Shown whatever the input, so codes not listed above, and non-JSON results, produce a
        // toast with no text.
        ToastCompat.makeText(mActivity, toastString, Toast.LENGTH_SHORT).show();

    }

    /**
     * Starts from the generic unknown-error text. An ApiException is matched on its
     * ExceptionEngine category. The HTTP category fills the real status code into the httpError
     * format, and any other category uses the exception message. Other Exceptions use their
     * message, and any other type keeps the default.
     */
    @Override
    public <E> void onAccountError(E error) {
        String toastString = getString(R.string.unknowError);
        if (null != error) {
            if (error instanceof ApiException) {
                ApiException apiException = (ApiException) error;
                if (apiException.getCode() == ExceptionEngine.TIMEOUT_ERROR) {
                    toastString = getString(R.string.loginTimeOut);
                } else if (apiException.getCode() == ExceptionEngine.PARSE_ERROR) {
                    toastString = getString(R.string.parseerror);
                } else if (apiException.getCode() == ExceptionEngine.NETWORK_ERROR) {
                    toastString = getString(R.string.networkerror);
                } else if (apiException.getCode() == ExceptionEngine.HTTP_ERROR) {
                    toastString = String.format(getString(R.string.httpError), apiException.getRealCode());
                } else {
                    toastString = String.format(getString(R.string.unknowErrorWithMsg), apiException.getMessage());
                }
            } else if (error instanceof Exception) {
                Exception exception = (Exception) error;
                toastString = String.format(getString(R.string.unknowErrorWithMsg), exception.getMessage());
            }
        }
        ToastCompat.makeText(mActivity, toastString, Toast.LENGTH_SHORT).show();
    }



    /**
     * Shows a long toast: 0 asks for the old password, 1 asks for the new one, and 2 shows the
     * LOGIN_ERROR_CODE1006 text. Any other value shows nothing. The three ifs are separate, but
     * only one can match a given value.
     */
    @Override
    public void onPasswordError(Integer error) {
        if (error == 0)
            ToastCompat.makeText(mActivity, getString(R.string.enterOldPassword), Toast.LENGTH_LONG).show();
        if (1 == error)
            ToastCompat.makeText(mActivity, getString(R.string.enterNewPassword), Toast.LENGTH_LONG).show();
        if (2==error)
            ToastCompat.makeText(mActivity, getString(R.string.LOGIN_ERROR_CODE1006), Toast.LENGTH_LONG).show();
    }

    /**
     * Uses a long toast, like onPasswordError, while server failures use short ones.
     */
    @Override
    public void onNoInternet() {
        ToastCompat.makeText(mActivity,getString(R.string.needConnectInternet),Toast.LENGTH_LONG).show();
    }


    @Override
    public void onLoading() {

    }

    @Override
    public void onCompleted() {

    }

    /**
     * Marks the presenter as cancelled and then unsubscribes it. This needs the presenter that
     * exists between onCreateView and onDestroy.
     */
    @Override
    public void DoBackPress() {
        accountPresenter.setCancel(true);
        accountPresenter.unSubscribe();
    }

    /**
     * Hands the back press to BackHandlerHelper with this fragment and returns whatever that
     * helper reports.
     */
    @Override
    public boolean onBackPressedEx() {
        return BackHandlerHelper.handleBackPress(this);
    }
}
