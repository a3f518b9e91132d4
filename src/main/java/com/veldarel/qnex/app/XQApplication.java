/*
 * Holds process-wide state for the app: a static reference to itself, the device type, storage
 * directories, an in-memory access token and four thread pools. onCreate sets up language, crash
 * handling, the log service, storage paths, background cache clearing, networking, notification
 * channels and a default language, in that order. Static helpers request runtime permissions, send
 * the user to settings, check overlay permission and open images in an external viewer. The
 * remaining instance methods store small values in two SharedPreferences files: the login user
 * list under KEY_LOGINED_USERS, and everything else under KEY_APP_DATA, with objects saved as Gson
 * JSON.
 */
package com.veldarel.qnex.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldarel.appbase.app.BaseApplication;
import com.veldarel.appbase.exception.IQCrashHandler;
import com.veldarel.common.AppUtils;
import com.veldarel.common.Util_File;
import com.veldarel.common.Util_System;
import com.veldarel.common.zip.Util_Zip;
import com.veldarel.crashlog.LogService;
import com.veldarel.iqlog.Logger;
import com.veldarel.multlang.MultiLanguageUtil;
import com.veldarel.qnex.R;
import com.veldarel.qnex.data.DataInfo;
import com.veldarel.qnex.data.UserInfo;
import com.veldarel.qnex.mpv.dto.AccountDto;
import com.veldarel.qnex.network.JaRetrofit.RetrofitServiceManager;
import com.veldarel.qnex.notification.CustomNotificationChannel;
import com.veldarel.qnex.permission.PermissionMng;
import com.veldarel.qnex.permission.PermissionResultCallBack;
import com.veldarel.qnex.utils.DeviceType;
import com.veldarel.resourcecache.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

import net.lingala.zip4j.exception.ZipException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registered as its own crash callback in onCreate, but onUncaughtException has an empty body, so
 * it adds nothing to whatever IQCrashHandler does.
 */
public class XQApplication  extends BaseApplication implements IQCrashHandler.CallBack{

    /**
     * These are entry keys inside the KEY_APP_DATA preferences file. KEY_APP_DATA and
     * KEY_LOGINED_USERS are file names, and KEY_USERLIST is the single entry inside the login
     * file.
     */
    public static final String ACCOUNT_INFO = "accountInfo";
    public static final String Address = "address";
    public static final String DATA_INFO = "dataInfo";
    public static final String IS_MANAGE = "isManage";
    public static final String KEY_APP_DATA = "App Data";
    public static final String KEY_APP_VERSION_CODE = "AppVersionCode";
    public static final String KEY_LOGINED_USERS = "Logined User Key";
    public static final String KEY_USERLIST = "UserList";
    public static final String LANGUAGE_TYPE = "languageType";
    public static final String UPDATE_TIME = "updateTime";
    public static final String USER_STYLE = "userStyle";

    /**
     * Assigned in the constructor, so getInstance works even inside attachBaseContext, which runs
     * before onCreate.
     */
    private static XQApplication instance;

    /**
     * Starts as phone and is switched to pad in onCreate only when Util_System.isPad reports a
     * tablet.
     */
    public DeviceType deviceType = DeviceType.PHONE_ANDROID;

    /**
     * The four pools are created during field initialization, so they exist before any method
     * runs. The null checks in the addTaskInto methods therefore only filter out null tasks.
     */
    final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    final ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(5);

    /**
     * Both storage permissions must already be granted before onCreate starts LogService.
     */
    public final static String[] readWritePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Storage permissions plus camera and audio recording, in one array for a single combined
     * request.
     */
    public final static String[] allPermissionAppNeed = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Filled by initCacheSetting; clearCache deletes this whole directory.
     */
    public String webCacheDir;
    /**
     * Root app directory, chosen and created in initCacheSetting.
     */
    protected String AppDir;

    public XQApplication() {
        XQApplication.instance = this;
    }


    /**
     * The order matters: initCacheSetting must set webCacheDir before the cache-clearing task is
     * queued, because clearCache deletes whatever path that field holds.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MultiLanguageUtil.init();      // 初始化语言设置
        // Registers this object as the crash callback.
        IQCrashHandler.getInstance().init(this,this);
        // If storage permission has not been granted yet, the log service is not started for this
        // process, even if permission is granted later.
        if (EasyPermissions.hasPermissions(this, readWritePermissions)) {
            LogService.startServer(this);
        }
        if(Util_System.isPad(this))
        {
            deviceType= DeviceType.PAD_ANDROID;
        }
        //开启日志服务
        if (EasyPermissions.hasPermissions(this, readWritePermissions)) {
            LogService.startServer(this);
        }

        initCacheSetting();     //初始化缓存设置
        // Runs on the cached pool to keep file deletion off the main thread. clearCache then
        // queues a second task on the same pool, so the web cache deletion may finish after this
        // task returns.
        addTaskIntoCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                //初始化清理缓存
                ImageUtils.getInstance().clearCache();
                XQApplication.this.clearCache();
            }
        });
        initNetWorkService();
        //  创建渠道
        CustomNotificationChannel.createAllNotificationChannels(this);
        // Every callback in this object has an empty body.
        registerActivityLifecycleCallbacks(callbacks);
        // Stores a default only on the first launch, while no language is saved. The code is the
        // locale's language followed by its country when the country is not blank. For example,
        // zh_CN gives "zhCN" and a bare "en" gives "en", which matches the values
        // getUrlLanguageType maps.
        if(XQApplication.getInstance().getLanguageType()==null){
            Locale loc =MultiLanguageUtil.getAppLocale(this);
            String languageType = loc.getLanguage();
            if(!(loc.getCountry()==null || "".equals(loc.getCountry().trim()))){
                languageType+=loc.getCountry();
            }
            XQApplication.getInstance().saveLanguageType(languageType);
        }
    }


    /**
     * 初始化网络请求
     */
    public void initNetWorkService() {
        // Any exception from the Retrofit manager is caught and logged, so a bad server address
        // does not abort onCreate.
        try {
            RetrofitServiceManager manager = RetrofitServiceManager.getInstanse();
            manager.init();
        } catch (Exception e) {
            Logger.e("云服务器地址配置出错。/n" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * 初始化缓存设置
     */
    private void initCacheSetting(){
        // getExternalFilesDir returns null when external storage is unavailable. That case, or no
        // mounted card, falls through to the internal-storage branch below.
        File externalDir = getExternalFilesDir(null);
        if (externalDir != null) {
            webCacheDir = getExternalFilesDir("webcache").getAbsolutePath();
            AppDir = externalDir.getAbsolutePath();
        }
        // With no card mounted, or no external directory, both paths move to internal storage.
        // For example, webCacheDir becomes "<filesDir>/webcache".
        if (!Util_File.hasSDCardMounted() || externalDir == null) {
            AppDir = getFilesDir().getAbsolutePath();
            //若无存储卡，存储路径为：/data/data/包名/files
            String packDir = getFilesDir().getAbsolutePath();
            // 为路径添加分隔符
            //xx/file/webcache
            if (!packDir.endsWith("/")) {
                packDir += "/";
            }
            webCacheDir = packDir + "webcache";
        }
        // Creates the chosen root directory, including missing parents, so later file writes under
        // AppDir find it in place.
        if (!TextUtils.isEmpty(AppDir)) {
            File dbFolder = new File(AppDir);
            if (!dbFolder.exists()) {
                dbFolder.mkdirs();
            }
        }
    }

    /**
     * 检测web静态资源文件
     */
    public boolean checkWebRes(){
        // Returns true when the web folder under the external appCache directory is missing, or
        // when the installed version code differs from the saved one. The new code is saved as a
        // side effect. Example: saved 0 (never stored) and current 7 gives a save of 7 and true; a
        // second call then depends only on whether the folder exists.
        String appDir = getExternalFilesDir("appCache").getAbsolutePath();
        if (!appDir.endsWith("/")) {
            appDir += "/";
        }
        boolean isNeedReplace = false;
        if (getLastAppVersionCode() != AppUtils.getVersionCode(XQApplication.getInstance())) {
            saveAppVersionCode(AppUtils.getVersionCode(XQApplication.getInstance()));
            isNeedReplace = true;
        }
        String webResPath = appDir + "web/";
        File webDir = new File(webResPath);
        return !webDir.exists() || isNeedReplace;
    }

    /**
     * 拷贝web资源
     */
    private void reloadWebRes(){
        // Rebuilds the web resources: clears the target folder, copies pad.zip from assets into it
        // and unzips it there. Copy and unzip failures are only logged, so callers are not told
        // about them.
        String appDir = getExternalFilesDir("appCache").getAbsolutePath();

        // Falls back to internal storage when the external path is empty.
        if (TextUtils.isEmpty(appDir)) {
            appDir = getFilesDir().getAbsolutePath();
        }
        if (!appDir.endsWith("/")) {
            appDir += "/";
        }
        appDir = appDir + "appCache/web/";
        File appDirFile = new File(appDir);
        // Deleting first keeps files from an older package from mixing with the new contents.
        Util_File.deleteFile(appDirFile);
        appDirFile.mkdirs();

        if (Util_File.copyFileFormAssets(XQApplication.getInstance(), "pad.zip", appDir, "pad.zip")) {
            try {
                Util_Zip.unZipFiles(appDir + "pad.zip", appDir, "");
            } catch (ZipException e) {
                Log.e(XQApplication.class.getSimpleName(), "解压web包失败");
                e.printStackTrace();
            }
        } else {
            Log.e(XQApplication.class.getSimpleName(), "拷贝assets资源文件失败");
        }
    }

    /*
    *   刷新语言设置
     */
    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the language settings are in place before the
        // base context is attached. onCreate calls init again.
        MultiLanguageUtil.init();         // 初始化语言设置
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on a real device
        // this stop step normally does not run.
        LogService.stopServer(this);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public static XQApplication getInstance() {
        return instance;
    }

    /**
     * Registered in onCreate. These are empty hooks where per-activity work could be added.
     */
    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void onUncaughtException(Throwable e) {

    }

    /**
     * 申请权限
     *
     * @param activity    activity对象
     * @param permissions 进行权限申请
     *                    结果回调{@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
     * @return true : 已申请过权限
     * false : 未申请过权限
     */
    public static boolean askForPermision(Activity activity, final String[] permissions, int code, String prompt) {
        // Returns true without prompting below API 23 or when every permission is already held.
        // Otherwise it starts a request and returns false, and the outcome arrives in the
        // activity's onRequestPermissionsResult with the given code. The prompt parameter is not
        // read.
        if (Build.VERSION.SDK_INT >= 23
                && !EasyPermissions.hasPermissions(activity, permissions)) {
            // When no rationale is due (first request, or the user chose not to be asked again),
            // EasyPermissions is called with an empty rationale. Otherwise the framework request
            // is made directly.
            if (!isRefusePermission(activity, permissions)) {
                EasyPermissions.requestPermissions(activity, "",
                        code, permissions);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, code);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 权限申请，判断之前是否拒绝申请
     *
     * @return true: 已经拒绝过权限申请，需要提醒用户手动打开
     */
    public static boolean isRefusePermission(Activity activity, String[] permissions) {
        // Stops at the first permission whose rationale flag is set. An empty array gives false.
        // False is also returned before any request and after "don't ask again", so false does not
        // mean the permission is granted.
        boolean refused = false;
        for (String permission : permissions) {
            // 当用户点击拒绝权限时， shouldShowRequestPermissionRationale()	方法的返回值为true
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(activity, permission)) {
                refused = true;
                break;
            }
        }
        return refused;
    }



    public static void openAppDetailsActivity(Activity context, String permissionName, final PermissionResultCallBack callBack) {
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick settings
        // or cancel. Only cancel reports back, through onRefused when a callback was given.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String askForPermission = context.getString(R.string.askForPermission);
        // permissionName is substituted into the askForPermission format string, which is then
        // appended after the app name.
        builder.setMessage(context.getString(R.string.app_name) + String.format(askForPermission, permissionName));
        builder.setPositiveButton(context.getString(R.string.manualAuthorization), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionMng.GoToSetting(context);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callBack != null) {
                    callBack.onRefused();
                }
            }
        });
        builder.create().show();
    }

    public static boolean canOverlays(Context context) {
        // Overlay permission is not a runtime setting before Android M, so older versions always
        // report true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static void requestOverLays(Activity context, int requestCode) {
        // Opens the system overlay settings page for this package. The caller gets
        // onActivityResult with requestCode and should check canOverlays again there, since the
        // result code does not carry the grant.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
        context.startActivityForResult(intent, requestCode);
    }


    public static void openPicturePreviewActivity(Context context, String picturePath) {
        // An empty path and a missing file both show the same "file does not exist" toast and
        // return without starting anything.
        if (TextUtils.isEmpty(picturePath)) {
            ToastCompat.makeText(context, context.getString(R.string.FileNoExists), Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(picturePath);
        if (!file.exists()) {
            ToastCompat.makeText(context, context.getString(R.string.FileNoExists), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-Activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // From API 24 a raw file Uri cannot be shared with another app. The FileProvider authority
        // packageName + ".provider" must match a provider declared in the manifest, or
        // getUriForFile throws.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            // 7.0及以上需通过FileProvider共享文件Uri
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "image/*");
        context.startActivity(intent);
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    // 保存账号和密码
    public void updateUserInfo(String userName, String password,String accessToken,String code, String codeAuth){
        //保存当前登录用户的信息
        UserInfo userInfo = new UserInfo();
        userInfo.setName(userName);
        userInfo.setPassword(password);
        userInfo.setAccessToken(accessToken);
        userInfo.setVerifyCode(code);
        userInfo.setVerifyKeyCode(codeAuth);
        List<UserInfo> userList = new ArrayList<>();

        userList.add(userInfo);
        Gson gson = new Gson();
        String userStringList = gson.toJson(userList);
        if(!TextUtils.isEmpty(userStringList)){
            SharedPreferences loginedUserSP = getSharedPreferences(KEY_LOGINED_USERS,  Context.MODE_PRIVATE);
            SharedPreferences.Editor loginedUserEditor = loginedUserSP.edit();
            loginedUserEditor.putString(KEY_USERLIST, userStringList);
            loginedUserEditor.commit();
        }
    }

    /**
     * Returns null, not an empty list, when no user has been saved or after clearLoginInfo.
     */
    public List<UserInfo> getUserList(){
        List<UserInfo> userInfolist = null;
        SharedPreferences loginedUserSP = getSharedPreferences(KEY_LOGINED_USERS, Context.MODE_PRIVATE);
        String userList = loginedUserSP.getString(KEY_USERLIST, "");
        Gson gson = new Gson();
        if(!TextUtils.isEmpty(userList)){
            userInfolist = gson.fromJson(userList, new TypeToken<List<UserInfo>>(){}.getType());
        }
        return userInfolist;
    }

    /**
     * 获取上次保存的App版本号
     */
    public int getLastAppVersionCode(){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was saved, so on first run checkWebRes sees a mismatch unless
        // the installed version code is also 0.
        return appDataSP.getInt(KEY_APP_VERSION_CODE, 0);
    }

    /**
     * 保存App版本号
     * @param versionCode
     */
    public void saveAppVersionCode(int versionCode){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA,  Context.MODE_PRIVATE);
        SharedPreferences.Editor appDataEditor = appDataSP.edit();
        appDataEditor.putInt(KEY_APP_VERSION_CODE, versionCode);
        appDataEditor.commit();
    }

    // 获取语言设置
    public String getLanguageType(){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        // Null until saveLanguageType is first called; onCreate uses that to detect the first
        // launch.
        return appDataSP.getString(LANGUAGE_TYPE, null);
    }
    // 获取语言设置
    public String getUrlLanguageType(){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        String languageType = appDataSP.getString(LANGUAGE_TYPE, null);
        if(languageType!=null){
            if("zhCN".equals(languageType)){
                languageType="zh";
            }
            if("zhTW".equals(languageType)){
                languageType="ft";
            }
        }
        return languageType;
    }
    //  保存语言设置
    public void saveLanguageType(String languageType){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor appDataEditor = appDataSP.edit();
        appDataEditor.putString(LANGUAGE_TYPE, languageType);
        appDataEditor.commit();
    }

    /**
     * Defaults to 0 when unset, boxed into an Integer.
     */
    public Integer getUserStyle(){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        return appDataSP.getInt(USER_STYLE, 0);
    }

    /**
     * userStyle is auto-unboxed for putInt, so a null argument throws NullPointerException.
     */
    public void saveUserStyle(Integer userStyle){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor appDataEditor = appDataSP.edit();
        appDataEditor.putInt(USER_STYLE, userStyle);
        appDataEditor.commit();
    }

    /**
     * Defaults to 0 when unset.
     */
    public Integer getIsManage(){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        return appDataSP.getInt(IS_MANAGE, 0);
    }

    /**
     * Like saveUserStyle, the argument is unboxed, so it must not be null.
     */
    public void saveIsManage(Integer isManage){
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor appDataEditor = appDataSP.edit();
        appDataEditor.putInt(IS_MANAGE, isManage);
        appDataEditor.commit();
    }

    /**
     * Returns null when nothing is stored. Saving null writes the JSON literal null, which Gson
     * reads back as null.
     */
    public DataInfo getDataInfo() {
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        String dataInfoStr = appDataSP.getString(DATA_INFO, null);
        DataInfo dataInfo = null;
        if (dataInfoStr != null) {
            Gson gson = new Gson();
            dataInfo = gson.fromJson(dataInfoStr, DataInfo.class);
        }
        return dataInfo;
    }

    public void saveDataInfo(DataInfo dataInfo) {
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor appDataEditor = appDataSP.edit();
        Gson gson = new Gson();
        String dataInfoStr = gson.toJson(dataInfo);
        appDataEditor.putString(DATA_INFO, dataInfoStr);
        appDataEditor.commit();
    }

    /**
     * Uses an empty-string default and an isEmpty check, so both a missing entry and an empty
     * string give null.
     */
    public AccountDto getUserDetail() {
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        String dataInfoStr = appDataSP.getString(ACCOUNT_INFO, "");
        AccountDto userDetail = null;
        if (!TextUtils.isEmpty(dataInfoStr)) {
            Gson gson = new Gson();
            userDetail = gson.fromJson(dataInfoStr, AccountDto.class);
        }
        return userDetail;
    }

    public void saveUserDetail(AccountDto accountDto) {
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor appDataEditor = appDataSP.edit();
        Gson gson = new Gson();
        String dataInfoStr = gson.toJson(accountDto);
        appDataEditor.putString(ACCOUNT_INFO, dataInfoStr);
        appDataEditor.commit();
    }

    /**
     * Stored and returned as a raw string, with no format checking; null when never saved.
     */
    public String getUpdateTime() {
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        return appDataSP.getString(UPDATE_TIME, null);
    }

    public void saveUpdateTime(String updateTime) {
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor appDataEditor = appDataSP.edit();
        appDataEditor.putString(UPDATE_TIME, updateTime);
        appDataEditor.commit();
    }

    /**
     * Null when never saved.
     */
    public String getAddress() {
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        return appDataSP.getString(Address, null);
    }

    public void saveAddress(String address) {
        SharedPreferences appDataSP = getSharedPreferences(KEY_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor appDataEditor = appDataSP.edit();
        appDataEditor.putString(Address, address);
        appDataEditor.commit();
    }

    /**
     * Kept only in memory and lost when the process ends. updateUserInfo separately persists a
     * token inside the saved user list.
     */
    protected String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * 向线程池中添加任务Cache
     *
     * @param task
     */
    public void addTaskIntoCachedThreadPool(Runnable task) {
        // A null task is ignored silently instead of raising an error.
        if (cachedThreadPool != null && task != null)
            cachedThreadPool.execute(task);
    }

    /**
     * 向线程池中添加任务Fixed
     *
     * @param task
     */
    public void addTaskIntoFixedThreadPool(Runnable task) {
        if (fixedThreadPool != null && task != null)
            fixedThreadPool.execute(task);
    }

    /**
     * 向线程池中添加任务Single
     *
     * @param task
     */
    public void addTaskIntoSingleThreadPool(Runnable task) {
        if (singleThreadPool != null && task != null)
            singleThreadPool.execute(task);
    }

    /**
     * 向线程池中添加任务Schedule
     *
     * @param task
     * @param delay
     * @param unit
     */
    public void addTaskIntoScheduleThreadPool(Runnable task, long delay, TimeUnit unit) {
        // Runs the task once after the delay.
        if (scheduledThreadPool != null && task != null)
            scheduledThreadPool.schedule(task, delay, unit);
    }

    /**
     * 向线程池中添加任务Schedule
     *
     * @param task
     * @param initialDelay
     * @param delay
     * @param unit
     */
    public void addTaskIntoScheduleThreadPool(Runnable task, long initialDelay, long delay, TimeUnit unit) {
        // Repeats at a fixed rate: delay is the period between start times, measured from the
        // first start after initialDelay.
        if (scheduledThreadPool != null && task != null)
            scheduledThreadPool.scheduleAtFixedRate(task, initialDelay, delay, unit);
    }

    /**
     * 清除登录信息
     */
    public void clearLoginInfo() {
        // Empties the whole login file, so getUserList returns null afterward. The in-memory
        // accessToken and the account entry in the app data file are not touched.
        SharedPreferences sp = getSharedPreferences(KEY_LOGINED_USERS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Deletion happens on a pool thread, so the directory may still exist when this method
     * returns.
     */
    public void clearCache(){
        addTaskIntoCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                //删除自己缓存文件
                Util_File.deleteFile(webCacheDir);
            }
        });
    }

    public String getWebCacheDir(){
        return webCacheDir;
    }

    /**
     * Changes the directory that later clearCache calls delete.
     */
    public void setWebCacheDir(String webCacheDir) {
        this.webCacheDir = webCacheDir;
    }

    public String getAppDir(){
        return AppDir;
    }

    /**
     * Only stores the path; unlike initCacheSetting, it does not create the directory.
     */
    public void setAppDir(String appDir) {
        this.AppDir = appDir;
    }

}
