/*
 * Runs the login screen: it restores the last saved credentials, checks the username locally, and
 * hands the login request to LoginPresenter, which reports back through the ILoginView callbacks
 * below. A failed or errored login starts a follow-up request to verify login data. Once that
 * returns rtnResult 0, or immediately if it already has, a captcha URL is requested, its image is
 * shown, and verKeyCode is taken from the image file name and sent with the next login. The same
 * screen hosts a server-address panel, a language popup that restarts the activity, and a
 * permission gate that keeps login disabled until every required permission is granted.
 */
package com.veldarel.qnex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseFragmentActivity;
import com.veldarel.appbase.facade.SendMessageCommunitor;
import com.veldarel.appbase.utils.BackHandlerHelper;
import com.veldarel.common.Util_File;
import com.veldarel.crashlog.LogService;
import com.veldarel.iqlog.Logger;
import com.veldarel.multlang.MultiLanguageUtil;
import com.veldarel.qnex.BackPresManager;
import com.veldarel.qnex.R;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.data.UserInfo;
import com.veldarel.qnex.fragment.PrivacyPolicyFragment;
import com.veldarel.qnex.mpv.presenter.LoginPresenter;
import com.veldarel.qnex.mpv.view.ILoginView;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;
import com.veldarel.qnex.network.bean.respone.login.JsonBody;
import com.veldarel.qnex.network.bean.respone.login.LoginResponeBean;
import com.veldarel.qnex.network.bean.respone.verifycodeurl.VerifyCodeURLResponseBean;
import com.veldarel.qnex.network.bean.respone.verifylogindata.VerifyLoginDataResponseBean;
import com.veldarel.qnex.network.ExceptionEngine;
import com.veldarel.qnex.network.exception.ApiException;
import com.veldarel.qnex.utils.CommonFun;
import com.veldarel.qnex.utils.DeviceType;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * LoginPresenter calls back into this class through ILoginView. BaseDialog.OnBackPressListener
 * routes back presses to DoBackPress, which cancels the presenter's pending work.
 */
public class LoginActivity extends BaseFragmentActivity implements ILoginView, BaseDialog.OnBackPressListener, SendMessageCommunitor
{
    /**
     * Request code for the permission request made in onCreate; onRequestPermissionsResult and
     * onActivityResult react only when they receive this value.
     */
    public static final int FILEREADWRITE_REQUESTCODE = 1;
    
    /**
     * Created in onCreate after initUI and set to null in onDestroy. onLoginFailed,
     * onVerifyLoginDataSuccess, requestVerifyLoginData and DoBackPress all dereference it without
     * a null check, so they rely on it still being set.
     */
    LoginPresenter presenter;
    
    BackPresManager backPresManager = new BackPresManager();
    
    @BindView(R.id.ivLoading)
    ImageView ivLoading;
    
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    
    @BindView(R.id.edtUserName)
    EditText edtUserName;
    
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    
    @BindView(R.id.btnLogin)
    Button btnLogin;
    
    /**
     * Stays empty until a captcha URL arrives, then holds that image's file name without its
     * extension. It is passed to presenter.login and stored with the user info on success.
     */
    String verKeyCode = "";
    
    @BindView(R.id.rltPasswordVisibleRoot)
    RelativeLayout rltPasswordVisibleRoot;
    
    @BindView(R.id.imgvPasswordVisible)
    ImageView imgvPasswordVisible;
    
    @BindView(R.id.rltVerificationCodeInputRoot)
    RelativeLayout rltVerificationCodeInputRoot;
    
    @BindView(R.id.edtInputVerificationCode)
    EditText edtInputVerificationCode;

    @BindView(R.id.imgvVerificationCode)
    ImageView imgvVerificationCode;

    @BindView(R.id.lnrLangSetting)
    LinearLayout lnrLangSetting;

    @BindView(R.id.txtvLanguage)
    TextView txtvLanguage;
    
    /**
     * Starts true, so the first failed login asks the server to verify login data. It turns false
     * only when that check returns rtnResult 0; after that, login failures request a captcha
     * directly.
     */
    boolean needVerifyLoginData = true;
    
    /**
     * Tag values stored on rltPasswordVisibleRoot. INVISIBLE is stored while the password is shown
     * in plain text and VISIBLE while it is masked. A null tag (the initial state) is treated like
     * VISIBLE, so the first tap reveals the password.
     */
    public static final String TAG_PASSWORD_VISIBLE = "Visible";
    
    public static final String TAG_PASSWORD_INVISIBLE = "InVisible";
    
    /**
     * The language popup, built once by initPop on first use and then reused for every showPop
     * call.
     */
    private PopupWindow mPop;

    @BindView(R.id.btnPriPol)
    CheckBox btnPriPol;

    @BindView(R.id.linearlogin)
    LinearLayout linearlogin;

    @BindView(R.id.linerBottomFrame)
    LinearLayout linerBottomFrame;

    @BindView(R.id.llAddress)
    LinearLayout llAddress;

    @BindView(R.id.rlLogin)
    RelativeLayout rlLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested through both the support and platform calls before
        // setContentView, because a window feature cannot be requested after content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Binds every @BindView field, so it must run before any of those views is touched below.
        ButterKnife.bind(this);

        //改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();

            //添加Flag把状态栏设为可绘制模式
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what
            // lets setStatusBarColor take effect on the next line.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //设置状态栏颜色
            window.setStatusBarColor(Color.parseColor("#FFE5EAEE"));

            //内容延伸到状态栏下，状态栏使用深色图标
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // A saved language code is language plus country. For example, a zh/CN locale becomes
        // "zhCN" and English with an empty country becomes "en". Without a saved code, the app
        // locale is formatted the same way.
        String language = XQApplication.getInstance().getLanguageType();
        if (language == null){
            Locale locale = MultiLanguageUtil.getAppLocale(this);
            language = locale.getLanguage() + locale.getCountry();
        }

        // Only "en", "zhCN" and "zhTW" change the label; any other code leaves the text from the
        // layout in place.
        if ("en".equals(language)){
            //英文
            txtvLanguage.setText(R.string.english);
        }else if ("zhCN".equals(language)){
            //简体中文
            txtvLanguage.setText(R.string.simplechinese);
        }else if ("zhTW".equals(language)){
            //繁体中文
            txtvLanguage.setText(R.string.traditionalChinese);
        }

        // initUI disables login before any other step, so the early return on missing permissions
        // leaves the button disabled.
        initUI();
        presenter = new LoginPresenter(getApplicationContext(), this);

        // When permissions are missing, the method asks for them and returns, skipping the enable
        // step and autoLogin. The button is then enabled later from onRequestPermissionsResult or
        // onActivityResult.
        if (!EasyPermissions.hasPermissions(this, XQApplication.allPermissionAppNeed))
        {
            XQApplication.askForPermision(this, XQApplication.allPermissionAppNeed, FILEREADWRITE_REQUESTCODE, getString(R.string.rationale));
            return;
        }


        // Login is allowed only while the privacy-policy checkbox is ticked.
        btnLogin.setEnabled(btnPriPol.isChecked());
        autoLogin();
    }
    
    /**
     * Keeps login disabled and hides the captcha row until a captcha URL arrives in
     * onRequestVerifyCodeURLSuccess.
     */
    public void initUI() {
        btnLogin.setEnabled(false);
        rltVerificationCodeInputRoot.setVisibility(View.GONE);
    }
    
    /**
     * 填入上次登录的用户名和密码
     */
    public void autoLogin(){
        // The first entry of the stored user list is treated as the most recent login. A null or
        // empty list leaves both fields untouched.
        List<UserInfo> allUserList = XQApplication.getInstance().getUserList();
        if (allUserList == null || allUserList.isEmpty()){
            return;
        }
        
        UserInfo lastUserInfo = allUserList.get(0);
        edtUserName
.setText(lastUserInfo.getName());
        edtPassword.setText(lastUserInfo.getPassword());
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Detaches the click listener and tells the presenter to clean up before both references
        // are dropped.
        if (null != btnLogin)
        {
            btnLogin.setOnClickListener(null);
        }
        
        if (null != presenter){
            presenter.onDestroy();
        }
        presenter = null;
        backPresManager = null;
    }
    
    /**
     * One handler serves all the listed view ids and dispatches on the clicked view's id. Taps on
     * the username and password fields do nothing here.
     */
    @OnClick({R.id.edtUserName, R.id.edtPassword, R.id.btnLogin, R.id.rltPasswordVisibleRoot, R.id.imgvVerificationCode, R.id.lnrLangSetting, R.id.btnPriPol, R.id.rePriPol, R.id.ivAddress, R.id.btnAddress, R.id.ivLoginBack})
    public void onClick(View v)
    {
        if (R.id.edtUserName == v.getId())
        {
        }
        else if (R.id.edtPassword == v.getId())
        {
        }
        else if (R.id.rltPasswordVisibleRoot == v.getId()){
            // Flips the tag and swaps the transformation method: HideReturns shows the text
            // plainly, and PasswordTransformation masks it again.
            Object tag = rltPasswordVisibleRoot.getTag();
            if (tag == null || TAG_PASSWORD_VISIBLE.equals(tag)) {
                rltPasswordVisibleRoot.setTag(TAG_PASSWORD_INVISIBLE);
                imgvPasswordVisible.setImageResource(R.drawable.showpassword);
                edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                rltPasswordVisibleRoot.setTag(TAG_PASSWORD_VISIBLE);
                imgvPasswordVisible.setImageResource(R.drawable.hidepassword);
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
        else if (R.id.btnLogin == v.getId())
        {
            // A username that is empty or only whitespace stops the login with a toast. The
            // password is not checked here.
            if (edtUserName.getText().toString() == null || "".equals(edtUserName.getText().toString().trim()))
            {
                Toast.makeText(getApplicationContext(), getString(R.string.enterUsernameAndPassword), Toast.LENGTH_LONG).show();
                return;
            }

            String userName = edtUserName.getText().toString();
            // The untrimmed username must be one or more ASCII letters, digits or underscores. For
            // example, "user_01" passes, while "user-01", " user" or a name with non-ASCII letters
            // fails.
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z_]+$");
            Matcher matcher = pattern.matcher(userName);
            if (!matcher.matches()){
                Toast.makeText(getApplicationContext(), getString(R.string.userNameIsError), Toast.LENGTH_LONG).show();
                return;
            }

            // Falls back to the PHONE_ANDROID type code when the application has no device type
            // set.
            DeviceType deviceType = XQApplication.getInstance().getDeviceType();
            int curType = DeviceType.PHONE_ANDROID.getType();
            if (deviceType != null){
                curType = deviceType.getType();
            }

            // Before any captcha has been shown, both the typed verification code and verKeyCode
            // are empty strings.
            presenter.login(edtUserName.getText().toString(), edtPassword.getText().toString(), edtInputVerificationCode.getText().toString(), verKeyCode, curType);
        }else if (R.id.imgvVerificationCode == v.getId()){
            // Tapping the captcha image fetches a fresh captcha URL, which
            // onRequestVerifyCodeURLSuccess then displays.
            presenter.requestVerifyCodeURL();
        }else if(R.id.lnrLangSetting==v.getId()){
             View parentview = findViewById(R.id.lnrLangSetting);
             showBottomPop(parentview);
        }else if(R.id.btnPriPol==v.getId()){
            // Reads the checkbox state after the tap has toggled it, then restyles the login
            // button and enables it to match.
            boolean isChecked = btnPriPol.isChecked();
            System.out.println("isChecked:   " + isChecked);
            if (isChecked){
                btnLogin.setBackgroundResource(R.drawable.loginbtnbg);
                btnLogin.setTextColor(Color.parseColor("#FF007BFF"));
                btnLogin.setEnabled(true);
            }else {
                btnLogin.setBackgroundResource(R.drawable.loginbtnbgenabled);
                btnLogin.setTextColor(Color.parseColor("#1A5F7B8D"));
                btnLogin.setEnabled(false);
            }


        }else if(R.id.rePriPol==v.getId()){
            // Replaces the fragment container with the privacy policy and adds it to the back
            // stack, so a back press can remove it again.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new PrivacyPolicyFragment())
                    .addToBackStack(null)
                    .commit();
        }else if (R.id.ivAddress == v.getId()){
            // Swaps the login panel for the address panel. The saved server address is shown if
            // one exists; otherwise only a hint is set.
            llAddress.setVisibility(View.VISIBLE);
            rlLogin.setVisibility(View.GONE);
            String address = XQApplication.getInstance().getAddress();
            if (address == null || address.isEmpty()){
                tvAddress.setHint("https://cloud.example");
            }else {
                tvAddress.setText(address);
            }
        }else if (R.id.ivLoginBack == v.getId()){
            llAddress.setVisibility(View.GONE);
            rlLogin.setVisibility(View.VISIBLE);
        }else if (R.id.btnAddress == v.getId()){
            String address = tvAddress.getText().toString();
            if (address.trim().isEmpty()){
                XQApplication.getInstance().saveAddress(null);
            }else {
                //检查正则表达式
                Pattern pattern = Pattern.compile("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
                Matcher matcher = pattern.matcher(address);
                if (!matcher.matches()){
                    ToastCompat.makeText(this, "请输入正确的IP地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                XQApplication.getInstance().saveAddress(address.trim());
            }
            // Re-initialises the Retrofit service so that later requests use the new address. The
            // address is saved before this call, so it stays saved even when init throws; in that
            // case the address panel stays open.
            try {
                RetrofitServiceManager.getInstanse().init();
            } catch (Exception e){
                Logger.e("云服务器地址配置出错。/n" + Log.getStackTraceString(e));
                ToastCompat.makeText(this, "请输入正确的IP地址", Toast.LENGTH_SHORT).show();
                return;
            }
            llAddress.setVisibility(View.GONE);
            rlLogin.setVisibility(View.VISIBLE);
        }
    }
    
    public void showBottomPop(View view) {
        showPop(view);
    }
    
    
    /**
     * 初始化弹窗
     */
    private void initPop() {
        if (mPop == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_actionsheet, null);
            mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setBackgroundDrawable(new BitmapDrawable());
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);

                }
            });
            setPopClickListener(contentView);
        }
    }
    
    
    /**
     * 设置弹窗点击事件
     *
     * @param view
     */
    private void setPopClickListener(View view) {
        TextView englishTv = view.findViewById(R.id.english);
        TextView simplechineseTv = view.findViewById(R.id.simplechinese);
        TextView traditionalChineseTv = view.findViewById(R.id.traditionalChinese);
        TextView cancelTv = view.findViewById(R.id.cancle);

        // Unlike onCreate, there is no locale fallback here, so with no saved language none of the
        // rows is highlighted.
        String language = XQApplication.getInstance().getLanguageType();
        if ("en".equals(language)){
            //英文
            englishTv.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_top_gradient));
            englishTv.setTextColor(Color.parseColor("#FFFFFFFF"));
        }else if ("zhCN".equals(language)){
            //简体中文
            simplechineseTv.setBackgroundColor(Color.parseColor("#FF057CFA"));
            simplechineseTv.setTextColor(Color.parseColor("#FFFFFFFF"));
        }else if ("zhTW".equals(language)){
            //繁体中文
            traditionalChineseTv.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_bottom_gradient));
            traditionalChineseTv.setTextColor(Color.parseColor("#FFFFFFFF"));
        }

        //英文
        englishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLangChanged(Locale.ENGLISH);
                mPop.dismiss();
            }
        });

        //简体中文
        simplechineseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLangChanged(Locale.SIMPLIFIED_CHINESE);
                mPop.dismiss();
            }
        });

        traditionalChineseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLangChanged(Locale.TRADITIONAL_CHINESE);
                mPop.dismiss();
            }
        });

        //取消
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
    }


    /**
     * A second tap while the popup is open does nothing. Otherwise the popup is anchored to the
     * bottom of the screen and the activity window is dimmed to alpha 0.6.
     */
    private void showPop(View bottomView) {
        initPop();
        if (mPop.isShowing()) {
            return;
        }
        mPop.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        super.onPermissionsGranted(requestCode, perms);
    }
    
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        super.onPermissionsDenied(requestCode, perms);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (FILEREADWRITE_REQUESTCODE == requestCode)
        {
            // Login is disabled first. It is re-enabled only if the result lists exactly as many
            // permissions as XQApplication.allPermissionAppNeed and every one of them is granted.
            btnLogin.setEnabled(false);
            if (null == permissions || permissions.length != XQApplication.allPermissionAppNeed.length)
            {
                return;
            }

            boolean hasPermissions = true;
            for (int i = 0; i < grantResults.length; ++i)
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    hasPermissions = false;
                    break;
                }
            }
            
            // When all permissions are granted, the button follows the checkbox and the log
            // service starts. This path does not call autoLogin, so the fields are not prefilled.
            if (hasPermissions)
            {
                btnLogin.setEnabled(btnPriPol.isChecked());
                LogService.startServer(this);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning from this request code without the read/write permissions closes the screen.
        // Every other result enables login according to the checkbox and starts the log service.
        if (FILEREADWRITE_REQUESTCODE == requestCode && !EasyPermissions.hasPermissions(this, XQApplication.readWritePermissions))
        {
            finish();
            return;
        }
        
        btnLogin.setEnabled(btnPriPol.isChecked());
        LogService.startServer(this);
    }

    public void onLangChanged(Locale locale){
        // If updateLanguage reports failure, nothing is saved and the screen is not restarted.
        boolean result = MultiLanguageUtil.getInstance().updateLanguage(this, locale.getLanguage(), locale.getCountry(), true);
        if (!result){
            return;
        }

        // Builds the stored code as language plus a non-blank country: SIMPLIFIED_CHINESE gives
        // "zh"+"CN" = "zhCN", TRADITIONAL_CHINESE gives "zhTW", and ENGLISH, whose country is
        // empty, gives "en". These are exactly the codes that onCreate and setPopClickListener
        // compare against.
        String language = locale.getLanguage();
        if(locale.getCountry()!=null && !"".equals(locale.getCountry().trim())){
            language = language + locale.getCountry();
        }

        XQApplication.getInstance().saveLanguageType(language);

        // Finishes this instance and starts a fresh one in a cleared task, so the screen is
        // rebuilt with the new language's resources.
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    
    @Override
    protected void handleMessage(Message msg)
    {
        
    }
    
    @Override
    public <T> void onLoginSuccess(T o)
    {
        String curLoginToken = null;
        Integer curUsertyle = 0;
        Integer isManage = 0;
        // Anything other than a LoginResponeBean skips straight to hideLoading. A missing body or
        // msgBody hides the spinner and stops.
        if (o != null && o instanceof LoginResponeBean)
        {
            JsonBody body = ((LoginResponeBean) o).getJsonBody();

            if (body == null || body.getMsgBody() == null){
                hideLoading();
                return;
            }

            curLoginToken = body.getMsgBody().getAccessToken();
            curUsertyle = body.getMsgBody().getUserStyle();
            isManage = body.getMsgBody().getIsManage();

            // Only user style 0 or 1 may continue. A null value or anything above 1, such as 2,
            // shows a toast and returns before anything is saved.
            if ((curUsertyle == null) || (1 < curUsertyle)) {
                ToastCompat.makeText(this, getString(R.string.notSupportLogin), Toast.LENGTH_SHORT).show();
                return;
            }

            // The username is stored as typed, while the password and verification code are
            // trimmed. The token, user style and manage flag are saved before moving on to the
            // home page.
            XQApplication.getInstance().updateUserInfo(edtUserName.getText().toString(), edtPassword.getText().toString().trim(), curLoginToken,edtInputVerificationCode.getText().toString().trim(), verKeyCode);
            XQApplication.getInstance().setAccessToken(curLoginToken);
            XQApplication.getInstance().saveUserStyle(curUsertyle);
            XQApplication.getInstance().saveIsManage(isManage);
            enterHomePage(curLoginToken);
        }
        hideLoading();
    }

    @Override
    public <T> void onLoginFailed(T o)
    {
        // 进行数据校验
        hideLoading();
        // Message priority: a non-empty server msg is formatted into loginFailedWithMsg. Otherwise
        // rtnCode 1000 or 1004 selects its own string. Anything else keeps the generic loginFailed
        // text.
        String message = getString(R.string.loginFailed);
        if (o != null && o instanceof LoginResponeBean){
            LoginResponeBean loginResponeBean = (LoginResponeBean) o;
            if (loginResponeBean.getJsonBody() != null){
                String tmpMsg = loginResponeBean.getJsonBody().getMsg();
                if (TextUtils.isEmpty(tmpMsg)){
                    if (1000 == loginResponeBean.getJsonBody().getRtnCode()){
                        message = getString(R.string.LOGIN_ERROR_CODE1000);
                    }else if (1004 == loginResponeBean.getJsonBody().getRtnCode()){
                        message = getString(R.string.LOGIN_ERROR_CODE1004);
                    }
                }else {
                    message = String.format(getString(R.string.loginFailedWithMsg), tmpMsg);
                }
            }
        }

        ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Until login data has verified successfully, a failure triggers verification. Afterwards
        // a failure goes straight to requesting a new captcha.
        if (needVerifyLoginData){
            requestVerifyLoginData();
        }else{
            presenter.requestVerifyCodeURL();
        }
    }
    
    @Override
    public <E> void onLoginError(E o)
    {
        hideLoading();
        // Maps ApiException codes to timeout, parse, network or HTTP messages, falling back to the
        // exception message for other codes. A plain Exception also gives its message, and any
        // other type keeps unknowError. Unlike onLoginFailed, this always requests login-data
        // verification, whatever needVerifyLoginData holds.
        String message = getString(R.string.unknowError);
        if (o != null)
        {
            if (o instanceof ApiException)
            {
                ApiException apiException = (ApiException) o;
                if (apiException.getCode() == ExceptionEngine.TIMEOUT_ERROR)
                {
                    message = getString(R.string.loginTimeOut);
                }
                else
                    if (apiException.getCode() == ExceptionEngine.PARSE_ERROR)
                    {
                        message = getString(R.string.parseerror);
                    }
                    else
                        if (apiException.getCode() == ExceptionEngine.NETWORK_ERROR)
                        {
                            message = getString(R.string.networkerror);
                        }
                        else
                            if (apiException.getCode() == ExceptionEngine.HTTP_ERROR)
                            {
                                message = String.format(getString(R.string.httpError), apiException.getRealCode());
                            }
                            else{
                                message = String.format(getString(R.string.unknowErrorWithMsg), apiException.getMessage());
                            }
            }
            else
                if (o instanceof Exception)
                {
                    message = String.format(getString(R.string.unknowErrorWithMsg), ((Exception) o).getMessage());
                }
        }

        ToastCompat.makeText(this, message, Toast.LENGTH_SHORT).show();
        // 进行数据校验
        requestVerifyLoginData();
    }   
    
    @Override
    public void onInvalidLoginUserName()
    {
        // Like the next two callbacks, this hides the spinner and shows a long toast. None of the
        // three starts a follow-up request.
        hideLoading();
        ToastCompat.makeText(this, getString(R.string.userName), Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onInvalidLoginPassword()
    {
        hideLoading();
        ToastCompat.makeText(this, getString(R.string.passWord), Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onNoInternet()
    {
        hideLoading();
        ToastCompat.makeText(this, getString(R.string.needConnectInternet), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoginStart()
    {
        // The spinner is shown and its animation loaded inside runOnUiThread, so the view work
        // runs on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                ivLoading.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(R.drawable.loading).into(ivLoading);
            }
        });

    }

    @Override
    public void onLoginCompleted()
    {
        hideLoading();
    }

    @Override
    public <T> void onVerifyLoginDataFailed(T o) {
        // Only logs the failure, including the server codes when a body is present. No UI state
        // changes.
        String verifyInfo = "VerifyLoginDataFailed: 访问失败";
        if (o != null && o instanceof VerifyLoginDataResponseBean){
            VerifyLoginDataResponseBean verifyLoginDataResponseBean = (VerifyLoginDataResponseBean) o;
            com.veldarel.qnex.network.bean.respone.verifylogindata.JsonBody jsonBody = verifyLoginDataResponseBean.getJsonBody();
            if (jsonBody != null){
                verifyInfo = "verifyLoginDataFailed: rtnCode = " + jsonBody.getRtnCode() + ", rtnResultCode = " + jsonBody.getRtnResult();
            }
        }
        Log.e(getClass().getSimpleName(), verifyInfo);
    }

    @Override
    public <T> void onVerifyLoginDataSuccess(T o) {
        if (o != null && o instanceof VerifyLoginDataResponseBean){
            VerifyLoginDataResponseBean verifyLoginDataResponseBean = (VerifyLoginDataResponseBean) o;
            com.veldarel.qnex.network.bean.respone.verifylogindata.JsonBody jsonBody = verifyLoginDataResponseBean.getJsonBody();
            if (jsonBody != null){
                // Only rtnResult 0 clears needVerifyLoginData and fetches a captcha. Any other
                // result, or a missing body, leaves the flag true, so the next failed login
                // verifies again.
                if (jsonBody.getRtnResult() == 0) {
                    needVerifyLoginData = false;
                    presenter.requestVerifyCodeURL();
                }
            }
        }
    }

    @Override
    public void onVerifyLoginDataStart() {

    }

    @Override
    public void onVerifyLoginDataCompleted() {
    }

    @Override
    public <E> void onVerifyLoginDataError(E e) {
        // Only logs the error details. The UI and needVerifyLoginData stay as they are.
        String verifyInfo = "VerifyLoginDataError：发生错误";
        if (e != null){
            if (e instanceof ApiException){
                ApiException apiException = (ApiException) e;
                verifyInfo = "verifyLoginDataError: code = " + apiException.getCode() + ", realCode = " + apiException.getRealCode() + ", message = " + apiException.getMessage();
            }else if (e instanceof Exception){
                verifyInfo = "verifyLoginDataError: message = " + ((Exception) e).getMessage();
            }
        }
        Log.e(getClass().getSimpleName(), verifyInfo);
    }

    @Override
    public void onRequestVerifyCodeURLStart() {

    }

    @Override
    public void onRequestVerifyCodeURLCompleted() {
    }

    @Override
    public <T> void onRequestVerifyCodeURLFailed(T o) {
        // Only logs the failure. The captcha row keeps whatever state it had.
        String verifyInfo = "RequestVerifyCodeURLFailed: 访问失败";
        if (o != null && o instanceof VerifyCodeURLResponseBean){
            VerifyCodeURLResponseBean requestVerifyCodeURLResponseBean = (VerifyCodeURLResponseBean) o;
            com.veldarel.qnex.network.bean.respone.verifycodeurl.JsonBody jsonBody = requestVerifyCodeURLResponseBean.getJsonBody();
            if (jsonBody != null){
                verifyInfo = "RequestVerifyCodeURLFailed: rtnCode = " + jsonBody.getRtnCode() + ", msg = " + jsonBody.getMsg();
            }
        }
        Log.e(getClass().getSimpleName(), verifyInfo);
    }

    @Override
    public <T> void onRequestVerifyCodeURLSuccess(T o) {
        if (o != null && o instanceof VerifyCodeURLResponseBean){
            VerifyCodeURLResponseBean requestVerifyCodeURLResponseBean = (VerifyCodeURLResponseBean) o;
            com.veldarel.qnex.network.bean.respone.verifycodeurl.JsonBody jsonBody = requestVerifyCodeURLResponseBean.getJsonBody();
            if (jsonBody != null){
                // The captcha URL arrives in the msg field. An empty msg leaves verKeyCode and the
                // image unchanged.
                String verifyCodeURL = jsonBody.getMsg();
                if (!TextUtils.isEmpty(verifyCodeURL)){
                    // 相对地址时拼接服务器地址
                    if (!verifyCodeURL.startsWith("http://") && !verifyCodeURL.startsWith("https://")){
                        if (!verifyCodeURL.startsWith("/")){
                            if (!CommonFun.getUrl().endsWith("/")){
                                verifyCodeURL = "/" + verifyCodeURL;
                            }
                        }
                        verifyCodeURL = CommonFun.getUrl() + verifyCodeURL;
                    }

                    String fileName = "";
                    // The file name is the text after the last "/", so a URL ending in "/" yields
                    // an empty name. That name, passed through
                    // Util_File.getFileNameWithoutExtension, becomes the verKeyCode sent with the
                    // next login.
                    int index = verifyCodeURL.lastIndexOf("/");
                    if (index >= 0 && index < verifyCodeURL.length())
                    {
                        fileName = verifyCodeURL.substring(index + 1);
                    }

                    verKeyCode = Util_File.getFileNameWithoutExtension(fileName);

                    updateVerifyCodeImage(verifyCodeURL);
                }
            }
        }
    }

    /**
     * Runs on the UI thread: it switches the login background, reveals the captcha input row, and
     * loads the captcha image from the URL with Glide.
     */
    private void updateVerifyCodeImage(final String url){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                linearlogin.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.login,null));


                rltVerificationCodeInputRoot.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(url).into(imgvVerificationCode);
            }
        });
    }

    @Override
    public <E> void onRequestVerifyCodeURLError(E e) {
        String verifyInfo = "RequestVerifyCodeURLError：发生错误";
        if (e != null){
            if (e instanceof ApiException){
                ApiException apiException = (ApiException) e;
                verifyInfo = "RequestVerifyCodeURLError: code = " + apiException.getCode() + ", realCode = " + apiException.getRealCode() + ", message = " + apiException.getMessage();
            }else if (e instanceof Exception){
                verifyInfo = "RequestVerifyCodeURLError: message = " + ((Exception) e).getMessage();
            }
        }
        Log.e(getClass().getSimpleName(), verifyInfo);
    }

    @Override
    public void DoBackPress()
    {
        // Marks the presenter's work as cancelled and unsubscribes from it, so pending results
        // stop reaching these callbacks.
        presenter.setCancel(true);
        presenter.unSubscribe();
    }

    public void requestVerifyLoginData(){
        // Sends the username text as it currently stands, untrimmed.
        presenter.verifyLoginData(edtUserName.getText().toString());
    }

    /**
     * Passes the server URL and access token to NavigationBarActivity, then finishes, so back from
     * the home page does not return to login.
     */
    void enterHomePage(String accessToken)
    {
        // 进入主页
        Intent intent = new Intent();
        intent.setClass(this, NavigationBarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(NavigationBarActivity.WEBURL, CommonFun.getUrl());
        bundle.putString(NavigationBarActivity.ACCESSTOKEN, accessToken);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Starts at 0, so the first back press always falls outside the 2000 ms window and only shows
     * the exit toast.
     */
    private long lastBackPress;
    @Override
    public void onBackPressed()
    {
        // Order: BackHandlerHelper goes first, then an open address panel closes, and only then
        // does the double-press exit apply. For example, presses at t and t+1500 exit, while a
        // second press at t+2500 shows the toast again and restarts the window.
        if (!BackHandlerHelper.handleBackPress(this))
        {
            if (llAddress.getVisibility() == View.VISIBLE){
                llAddress.setVisibility(View.GONE);
                rlLogin.setVisibility(View.VISIBLE);
                return;
            }
            long currentBackPress = System.currentTimeMillis();
            if (currentBackPress - lastBackPress < 2000)
            {
                super.onBackPressed();
            }
            else
            {
                lastBackPress = System.currentTimeMillis();
                ToastCompat.makeText(this, getString(R.string.pressagainandexit), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Hiding the view is posted to the UI thread, while the Glide clear runs on whichever thread
     * called this method.
     */
    private void hideLoading(){
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ivLoading.setVisibility(View.GONE);
            }
        });

        Glide.with(getApplicationContext()).clear(ivLoading);
    }

    @Override
    public void sendMessage(String message) {
    }

}
