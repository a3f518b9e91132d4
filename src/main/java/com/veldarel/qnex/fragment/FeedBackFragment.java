/*
 * Collects a contact email and feedback text, checks them, and submits them through
 * AccountPresenter, then reports the result with toasts. onCreateView fills in the email from the
 * application's user detail, keeps two live character counters, and wires the back arrow and the
 * submit button. The presenter calls back into onAccountSuccess, onAccountFailed or
 * onAccountError. A success for the feedback tag pops this fragment off the back stack, as the
 * back arrow does. onDestroy releases the presenter and sets the field to null.
 */
package com.veldarel.qnex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.veldarel.qnex.mpv.dto.InsertFeedback;
import com.veldarel.qnex.mpv.dto.MsgDto;
import com.veldarel.qnex.mpv.presenter.AccountPresenter;
import com.veldarel.qnex.mpv.view.IAccountView;
import com.veldarel.qnex.network.ExceptionEngine;
import com.veldarel.qnex.network.exception.ApiException;
import com.veldarel.qnex.utils.CommonFun;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.support.toast.ToastCompat;

/**
 * Serves as the IAccountView that the presenter reports to and as a BaseDialog back-press
 * listener; its own onBackPressed always returns false.
 */
public class FeedBackFragment extends BaseSupportFragment implements IAccountView, BaseDialog.OnBackPressListener {
    private MyEditText edtFbEmailHint;
    private TextView textFbEmailNum;
    private MyEditText edtFbInfoHint;
    private TextView textFbInfoNum;
    private ImageView reProfileTextBack;
    private Button textUserDone;
    /**
     * Created at the end of onCreateView, after the click listener that uses it is registered;
     * that listener only runs on a later tap.
     */
    AccountPresenter accountPresenter;
    /**
     * Read once from the application when the view is created and sent with the feedback insert.
     */
    String accessToken;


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
    protected void handleMessage(Message msg) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onNetworkChange(boolean networkEnable) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        init(view);
        // Only a non-blank email is filled in. The watchers are added further down, so this
        // setText does not update the counter, and the counter is written by hand instead: an
        // email of 6 characters shows 6/50.
        String email = XQApplication.getInstance().getUserDetail().getEmail();
        if (email != null && !"".equals(email.trim())) {
            edtFbEmailHint.setText(email);
            String text = email.length() + "/" + 50;
            textFbEmailNum.setText(text);
        }
        accessToken = XQApplication.getInstance().getAccessToken();

        reProfileTextBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToTop();
            }
        });

        // Each counter is rebuilt from the whole field's length on every change rather than from
        // the callback's counts, so a paste or a range deletion still shows the exact length.
        edtFbEmailHint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int maxCount = 50;
                if (maxCount <= edtFbEmailHint.getText().toString().length()) {
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = edtFbEmailHint.getText().toString().length() + "/" + 50;
                textFbEmailNum.setText(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same counter for the feedback body, shown against 300.
        edtFbInfoHint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int maxCount = 300;
                if (maxCount <= edtFbInfoHint.getText().toString().length()) {
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = edtFbInfoHint.getText().toString().length() + "/" + 300;
                textFbInfoNum.setText(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textUserDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edtFbEmailHint.getText().toString();
                String info = edtFbInfoHint.getText().toString();
                // A blank email and one that fails the pattern both show the same emaialIsError
                // toast.
                if (email != null && !"".equals(email.trim())) {
                    String regexstr = "^[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*@([A-Za-z0-9][-\\w]+\\.)+[A-Za-z0-9]{2,14}$";
                    Pattern pattern = Pattern.compile(regexstr);
                    Matcher matcher = pattern.matcher(email);
                    boolean isMatch = matcher.matches();

                    if (isMatch) {
                        // With a valid email but a blank feedback body, nothing is sent and no
                        // message is shown.
                        if (info != null && !"".equals(info.trim())) {
                            InsertFeedback dto = new InsertFeedback();
                            dto.setFbDomain(CommonFun.getUrl());
                            dto.setFbEmail(email);
                            dto.setFbInfo(info);
                            // No attachment path is sent, and the type is fixed at 4 for every
                            // request from this screen.
                            dto.setFbPath(null);
                            dto.setType(4);
                            // The outcome arrives later through the IAccountView callbacks;
                            // onAccountSuccess only acts when the tag equals INSERTFEEDBACK.
                            accountPresenter.insertFeedback(accessToken, dto);
                        }
                    } else {
                        Toast.makeText(mActivity, getString(R.string.emaialIsError), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mActivity, getString(R.string.emaialIsError), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Built with the application context rather than the activity itself.
        accountPresenter = new AccountPresenter(mActivity.getApplicationContext(), this);

        return view;
    }

    private void init(View view) {
        edtFbEmailHint = view.findViewById(R.id.edtFbEmailHint);
        textFbEmailNum = view.findViewById(R.id.textFbEmailNum);
        edtFbInfoHint = view.findViewById(R.id.edtFbInfoHint);
        textFbInfoNum = view.findViewById(R.id.textFbInfoNum);
        reProfileTextBack = view.findViewById(R.id.reProfileTextBack);
        textUserDone = view.findViewById(R.id.textUserDone);
    }

    /**
     * Pops the top back-stack entry; used for both the back arrow and a successful submit.
     */
    public void skipToTop() {
        getFragmentManager().popBackStack();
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
        // Releases the presenter, then clears the field.
        if (accountPresenter != null) {
            accountPresenter.onDestroy();
        }
        accountPresenter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        super.onPermissionsGranted(requestCode, list);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        super.onPermissionsDenied(requestCode, list);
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
    public <T> void onAccountSuccess(T result, String methodTag) {
        // Only JsonObject results are handled. They are round-tripped through Gson into MsgDto.
        // Only the INSERTFEEDBACK tag shows fb_success and closes the screen; other result types
        // or tags do nothing.
        if (null != result) {
            if (result instanceof JsonObject) {
                MsgDto msgDto = new Gson().fromJson(new Gson().toJson(result), MsgDto.class);
                if (null == msgDto) {
                    return;
                }
                if (AccountPresenter.INSERTFEEDBACK.equals(methodTag)) {
                    Toast.makeText(mActivity, getString(R.string.fb_success), Toast.LENGTH_LONG).show();
                    skipToTop();
                }
            }
        }
    }

    @Override
    public <T> void onAccountFailed(T result) {
        System.out.println("onAccountFailed" + new Gson().toJson(result));
        // The toast always starts with failedInfo, and detail strings are appended without
        // separators. For example, code 1403 with body [1400, 1408] gives failedInfo, then
        // USER_ERROR_CODE1403, then USER_ERROR_CODE1400, then USER_ERROR_CODE1408.
        StringBuilder msg = new StringBuilder();
        msg.append(getString(R.string.failedInfo));
        if (null != result) {
            if (result instanceof JsonObject) {
                MsgDto msgDto = new Gson().fromJson(new Gson().toJson(result), MsgDto.class);
                Integer rtnCode = msgDto.getRtnCode();
                // Code 1005 sends CommonFun.OFFLINE_CODE through the base class's sendMessage. It
                // then still goes on to show the toast with failedInfo alone.
                if (1005 == rtnCode) {
                    this.sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
                }
                if (1900 == rtnCode) {
                    msg.append(getString(R.string.parameterIsNull));
                } else if (1403 == rtnCode) {
                    msg.append(getString(R.string.USER_ERROR_CODE1403));
                    // For 1403, the message body is read as a list of integers. Each entry equal
                    // to 1400, 1407 or 1408 appends its string in list order, a repeated entry
                    // appends again, and other values are skipped.
                    List<Integer> tempList = new Gson().fromJson(new Gson().toJson(msgDto.getMsgBody()), new TypeToken<List<Integer>>() {
                    }.getType());
                    if (tempList.size() != 0) {
                        for (int i = 0; i < tempList.size(); i++) {
                            if (1400 == tempList.get(i)) {
                                msg.append(getString(R.string.USER_ERROR_CODE1400));
                            }
                            if (1407 == tempList.get(i)) {
                                msg.append(getString(R.string.USER_ERROR_CODE1407));
                            }
                            if (1408 == tempList.get(i)) {
                                msg.append(getString(R.string.USER_ERROR_CODE1408));
                            }
                        }
                    }
                }
            }
        }
        ToastCompat.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public <E> void onAccountError(E error) {
        // Chooses a message by ApiException code: timeout, parse, network, and HTTP with the HTTP
        // code filled in. Any other code or exception uses its own message.
        String msg = getString(R.string.unknowError);
        // A null error, or one that is not an Exception, keeps the generic unknowError text.
        if (null != error) {
            if (error instanceof ApiException) {
                ApiException apiException = (ApiException) error;
                int code = apiException.getCode();
                if (code == ExceptionEngine.TIMEOUT_ERROR) {
                    msg = getString(R.string.loginTimeOut);
                } else {
                    if (code == ExceptionEngine.PARSE_ERROR) {
                        msg = getString(R.string.parseerror);
                    } else if (code == ExceptionEngine.NETWORK_ERROR) {
                        msg = getString(R.string.networkerror);
                    } else if (code == ExceptionEngine.HTTP_ERROR) {
                        msg = String.format(getString(R.string.httpError), apiException.getRealCode());
                    } else {
                        msg = String.format(getString(R.string.unknowErrorWithMsg), apiException.getMessage());
                    }
                }
            } else if (error instanceof Exception) {
                Exception e = (Exception) error;
                msg = String.format(getString(R.string.unknowErrorWithMsg), e.getMessage());
            }
        }
        ToastCompat.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPasswordError(Integer rtnCode) {

    }

    @Override
    public void onNoInternet() {
        // Shows needConnectInternet as a long toast.
        ToastCompat.makeText(mActivity, getString(R.string.needConnectInternet), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void DoBackPress() {
        //通知子线程，和UI线程均取消，不回调
        accountPresenter.setCancel(true);
        accountPresenter.unSubscribe();
    }

    @Override
    public boolean onBackPressedEx() {
        // Passes this fragment to BackHandlerHelper and returns its answer on whether the back
        // press is consumed.
        return BackHandlerHelper.handleBackPress(this);
    }
}
