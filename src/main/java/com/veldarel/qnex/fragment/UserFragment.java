/*
 * Shows the signed-in user's profile page. onCreateView reads the account held by XQApplication,
 * fills the name, first organization, email, phone and avatar views, and wires each row to a
 * navigation method or to logout. Each skipTo method puts a new fragment into the homeFragment
 * container on the back stack. A back-stack listener, registered in onCreateView and removed in
 * onDestroyView, rereads the avatar file whenever that stack changes. Logout asks for
 * confirmation, passes the launch intent's token to LoginPresenter, clears the stored login state
 * and restarts at LoginActivity; of the ILoginView callbacks, only onLoginFailed does any work.
 */
package com.veldarel.qnex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.appbase.utils.BackHandlerHelper;
import com.veldarel.qnex.R;
import com.veldarel.qnex.activity.LoginActivity;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.dialog.IOSBaseDialog;
import com.veldarel.qnex.event.CircleImageView;
import com.veldarel.qnex.mpv.dto.AccountDto;
import com.veldarel.qnex.mpv.dto.MsgDto;
import com.veldarel.qnex.mpv.presenter.LoginPresenter;
import com.veldarel.qnex.mpv.view.ILoginView;
import com.veldarel.qnex.utils.CommonFun;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class UserFragment extends BaseSupportFragment implements ILoginView {
    /**
     * Extra key looked up in the hosting activity's launch intent; its value is the token passed
     * to the presenter when the user confirms logout.
     */
    public static final String ACCESSTOKEN = "AccessToken";

    /**
     * Created in onCreateView; its only user is logout's confirm button, which can only be clicked
     * after that view exists.
     */
    LoginPresenter presenter;
    /**
     * Avatar view, written both during onCreateView and later by the back-stack listener, which is
     * why that listener has to be unregistered once the view is destroyed.
     */
    private CircleImageView imagevHead;
    /**
     * Filled by logout from the intent extras just before the confirmation dialog is shown, then
     * read when the user confirms.
     */
    private String accessToken = "";
    /** Registered in onCreateView and removed in onDestroyView. */
    private FragmentManager.OnBackStackChangedListener headListener;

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
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.activity_user, container, false);
        imagevHead = root.findViewById(R.id.imagevHead);
        TextView textVUserName = root.findViewById(R.id.textUserName);
        TextView textVOrg = root.findViewById(R.id.textOrgName);
        TextView textVMail = root.findViewById(R.id.textUserEmail);
        TextView textVPhone = root.findViewById(R.id.textUserPhone);
        AccountDto accountDto = XQApplication.getInstance().getUserDetail();
        String userHead = accountDto.getUserHead();
        String loginName = accountDto.getUserName();
        String realName = accountDto.getRealName();
        // The real name is preferred for display; a null or whitespace-only real name, e.g. "  ",
        // falls back to the login name.
        final String userName = (realName==null || "".equals(realName.trim())) ? loginName : realName;
        String email = accountDto.getEmail();
        String mobilePhone = accountDto.getMobilePhone();

        //Get the organization name
        List<String> orgNameList = accountDto.getOrgNameList();
        // Starts empty so the ">" search below still works when the account has no organizations;
        // only the first list entry is ever shown.
        String orgNameWithLevel = "";
        if (orgNameList != null && orgNameList.size() != 0) {
            orgNameWithLevel = orgNameList.get(0);
        }
        // A leveled name is cut at its first ">", also dropping the one character before it:
        // "Sales > East" has ">" at index 6, so substring(0, 5) gives "Sales" without the trailing
        // space.
        int indexOfSymbol = orgNameWithLevel.indexOf(">");
        if (-1 != indexOfSymbol) {
            orgNameWithLevel = orgNameWithLevel.substring(0, indexOfSymbol - 1);
        }
        // The avatar is a local file path. A missing file is only logged and leaves the stream
        // null; the stream is closed only if it was opened, and whatever bitmap the decode returns
        // is set on the view.
        if(userHead!=null&&!userHead.isEmpty()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(userHead);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imagevHead.setImageBitmap(bitmap);
        }
        textVUserName.setText(userName);
        textVOrg.setText(orgNameWithLevel);
        textVMail.setText(email);
        textVPhone.setText(mobilePhone);
        // The presenter reports back through this fragment's ILoginView callbacks, such as
        // onLoginFailed below.
        presenter = new LoginPresenter(mActivity, this);


        root.findViewById(R.id.btnUserLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        root.findViewById(R.id.reUserInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToProfile();
            }
        });

        root.findViewById(R.id.reUserSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToSetting();
            }
        });

        root.findViewById(R.id.live_streaming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToLiveStreaming();
            }
        });

        root.findViewById(R.id.reUserAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToAbout();
            }
        });

        root.findViewById(R.id.reUserPriPol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToPrivacyPolicy();
            }
        });

        root.findViewById(R.id.reFeedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToFeedBack();
            }
        });

        // The skipTo methods push onto this same manager's back stack, so coming back from a page
        // such as the profile fires this listener and the avatar is reread from the path now
        // stored in XQApplication. The instance is kept in headListener so onDestroyView can
        // unregister the same object.
        FragmentManager fm = getFragmentManager();
        fm.addOnBackStackChangedListener(headListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // reload the avatar, it may have been changed on the profile page
                String userHead = XQApplication.getInstance().getUserDetail().getUserHead();
                // Unlike the first load in onCreateView, an empty path here returns early and
                // leaves the current image untouched.
                if (userHead == null || userHead.isEmpty()) {
                    return;
                }
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(userHead);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imagevHead.setImageBitmap(bitmap);
            }
        });
        return root;
    }

    /**
     * 登出
     */
    public void logout(){
        // The token comes from the activity's launch intent, not from XQApplication; if the extras
        // are missing or lack the AccessToken key, the method does nothing and no dialog appears.
        Intent intent = mActivity.getIntent();
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if(bundle.containsKey(ACCESSTOKEN)){
                accessToken = (String) bundle.get(ACCESSTOKEN);
                new IOSBaseDialog(mActivity).builder().setMsg(getString(R.string.dialogLogoutMsg))

                        .setPositiveButton(getString(R.string.confirm),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //网络请求登出
                                        presenter.logout(accessToken);
                                        // Local login state and the stored token are cleared right
                                        // after the request is handed to the presenter, without
                                        // waiting for any presenter callback.
                                        XQApplication.getInstance().clearLoginInfo();
                                        XQApplication.getInstance().setAccessToken(null);
                                        mActivity.finish();
                                        // restart into the login page
                                        Intent i = new Intent(mActivity,
                                                LoginActivity.class);
                                        // NEW_TASK together with CLEAR_TASK starts LoginActivity
                                        // as the root of a fresh task and clears the activities
                                        // already in it, so back cannot return to the signed-in
                                        // screens.
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new View.OnClickListener() {
                                    // Cancel runs no code of its own; accessToken keeps the value
                                    // read above until the next logout attempt.
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
            }
        }
    }

    /**
     * 个人资料
     */
    public void skipToProfile() {
        //with back stack
        FragmentManager fm = getFragmentManager();
        // replace puts a new ProfileFragment into the homeFragment container in place of what it
        // holds, and because the transaction is on the back stack, back returns to the previous
        // content and fires the avatar listener.
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.homeFragment, new ProfileFragment())
                .commit();
    }

    /**
     * 系统设置
     */
    public void skipToSetting() {
        //with back stack
        FragmentManager fm = getFragmentManager();
        // Same back-stacked replace into homeFragment, here with a new SettingFragment.
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.homeFragment, new SettingFragment())
                .commit();
    }

    /**
     * 关于我们
     */
    public void skipToAbout() {
        //with back stack
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.homeFragment, new AboutFragment())
                .commit();
    }

    /**
     * 直播
     */
    public void skipToLiveStreaming() {
        //with back stack
        FragmentManager fm = getFragmentManager();
        // Same pattern for the live-streaming page; each call builds a new fragment instance, so
        // nothing is reused between visits.
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.homeFragment, new LiveStreamingFrament())
                .commit();
    }

    /**
     * 隐私政策
     */
    public void skipToPrivacyPolicy() {
        //with back stack
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.homeFragment, new PrivacyPolicyFragment())
                .commit();
    }

    /**
     * 反馈
     */
    public void skipToFeedBack() {
        //with back stack
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.homeFragment, new FeedBackFragment())
                .commit();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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
        // Unregisters the exact listener added in onCreateView so later back-stack changes do not
        // write to this destroyed view's imagevHead; the next onCreateView registers a fresh one.
        getFragmentManager().removeOnBackStackChangedListener(headListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> permissions) {
        super.onPermissionsDenied(requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNetworkChange(boolean connected) {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false reports that this fragment does not consume the plain back press itself.
        return false;
    }

    @Override
    public boolean onBackPressedEx() {
        // Whether the extended back press is consumed is decided by BackHandlerHelper for this
        // fragment, and its result is returned unchanged.
        return BackHandlerHelper.handleBackPress(this);
    }

    @Override
    public void onVerifyLoginDataStart() {

    }

    @Override
    public <T> void onVerifyLoginDataSuccess(T data) {

    }

    @Override
    public <T> void onVerifyLoginDataFailed(T data) {

    }

    /**
     * 登录失败的回调
     */
    @Override
    public <T> void onLoginFailed(T data) {
        // The message always starts with the failedInfo text and is shown as a short toast
        // whatever data holds, including null.
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append(getString(R.string.failedInfo));
        if(data!=null &&  data instanceof JsonObject ) {
            Gson gson = new Gson();

            // A JsonObject is serialized and reparsed with Gson into MsgDto to read its return
            // code; data of any other type skips the code checks and shows only the base text.
            MsgDto response = gson.fromJson(gson.toJson(data), MsgDto.class);
            Integer statusCode = response.getRtnCode();
            // Code 1005 sends CommonFun.OFFLINE_CODE through sendMessage and the toast still shows
            // afterwards; the two code checks are separate ifs, so only 1900 extends the message.
            if (1005 == statusCode) {//token过期
                sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
            }
            if (1900 == statusCode) {
                errorMsg.append(getString(R.string.parameterIsNull));
            }
        }
        ToastCompat.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Information request failed
     */
    @Override
    public <E> void onVerifyLoginDataError(E data) {

    }

    @Override
    public void onVerifyLoginDataCompleted() {

    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public <T> void onLoginSuccess(T data) {

    }


    @Override
    public <E> void onLoginError(E data) {

    }

    @Override
    public void onLoginCompleted() {

    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void onRequestVerifyCodeURLStart() {

    }

    @Override
    public <T> void onRequestVerifyCodeURLSuccess(T data) {

    }

    @Override
    public <T> void onRequestVerifyCodeURLFailed(T data) {

    }

    @Override
    public <E> void onRequestVerifyCodeURLError(E data) {

    }

    @Override
    public void onRequestVerifyCodeURLCompleted() {

    }

    @Override
    public void onInvalidLoginUserName() {

    }

    @Override
    public void onInvalidLoginPassword() {

    }
}
