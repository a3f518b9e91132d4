/*
 * Shows the signed-in account's profile, lets the user open an editor for single fields, and
 * replaces the head image. onCreateView fills the views from the application's AccountDto and
 * loads the head image from a local file path. Tapping a field row writes the field type and value
 * into the host activity's intent and swaps in ProfileTextFragment. The head image goes through
 * these steps: a bottom popup offers camera or gallery, onActivityResult hands the image to the
 * system crop activity, the crop is saved and uploaded by AccountPresenter, onAccountSuccess
 * starts Task to download the stored image, and the handler shows it and calls updateUserHead.
 * IMAGE_FILE_NAME and cropImageUri carry state from each launch to its result, so they must be set
 * before the matching activity starts.
 */
package com.veldarel.qnex.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldarel.appbase.app.BaseDialog;
import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.appbase.utils.BackHandlerHelper;
import com.veldarel.common.Util_File;
import com.veldarel.common.Util_System;
import com.veldarel.qnex.R;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.event.CircleImageView;
import com.veldarel.qnex.mpv.dto.AccountDto;
import com.veldarel.qnex.mpv.dto.MsgDto;
import com.veldarel.qnex.mpv.presenter.AccountPresenter;
import com.veldarel.qnex.mpv.view.IAccountView;
import com.veldarel.qnex.utils.CommonFun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

/**
 * Receives presenter callbacks through IAccountView and back-press notifications from dialogs
 * through BaseDialog.OnBackPressListener; the activity results for the camera, crop and gallery
 * requests all arrive in onActivityResult.
 */
public class ProfileFragment extends BaseSupportFragment implements IAccountView, BaseDialog.OnBackPressListener {
    /**
     * 拍照的请求标志
     */
    public static final int REQUESTCODE_TAKEPHOTO = 19;
    /**
     * 裁剪的请求标志
     */
    public static final int REQUESTCODE_CROPIMG = 20;
    /**
     * 从相册里面取照片的请求标志
     */
    public static final int REQUESTCODE_IMAGE = 22;

    /**
     * Set by openPhotograph and read back in onActivityResult, where the MediaStore row of the new
     * photo is found by this display name; it stays empty until the camera is first opened.
     */
    protected String IMAGE_FILE_NAME = ""; //图片的名字

    /**
     * Assigned in startPhotoZoom before the crop activity starts and read by saveCropImage when
     * the crop result returns.
     */
    protected Uri cropImageUri; //裁剪的图片URI
    /**
     * Assigned in onCreateView; startPhotoZoom dereferences it, so a crop can only start after the
     * view has been created.
     */
    protected File cropFile;//裁剪目录

    /**
     * Built lazily by initPop on first use and reused for every later tap.
     */
    private PopupWindow mPop;
    private CircleImageView imageUpdateHead;

    /**
     * Created at the end of onCreateView and set to null in onDestroy; the handler checks for null
     * because a download can finish after destruction.
     */
    AccountPresenter accountPresenter;

    /**
     * Read once when the view is created and sent with both the upload and the updateUserHead
     * request.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_profile, container, false);

        accessToken = XQApplication.getInstance().getAccessToken();

        imageUpdateHead = view.findViewById(R.id.imageUpdateHead);

        TextView profileUserNameView = view.findViewById(R.id.textProfileUserName);//用户名称
        TextView userNameDefinedView = view.findViewById(R.id.textUserNameDefined);//自定义名称
        TextView idCardNumberView = view.findViewById(R.id.textIdCardNumber);//证件号码
        TextView profileEmailView = view.findViewById(R.id.textProfileEmail);//邮箱
        TextView profilePhoneView = view.findViewById(R.id.textProfilePhone);//手机号码

        // These two views are looked up in the host activity's layout, not this fragment's, so the
        // same email and phone also appear outside this screen.
        TextView userEmailView = mActivity.findViewById(R.id.textUserEmail);
        TextView userPhoneView = mActivity.findViewById(R.id.textUserPhone);

        AccountDto accountDto = XQApplication.getInstance().getUserDetail();
        String userHead = accountDto.getUserHead();//用户头像
        String userName = accountDto.getRealName();//用户名称
        String userNameDefined = accountDto.getUserNameDefined();//自定义名称
        String idCardNumber = accountDto.getIdCardNumber();//证件号码
        String email = accountDto.getEmail();//邮箱
        String mobilePhone = accountDto.getMobilePhone();//手机号码

        // userHead is a local file path; if it is null, the file is missing, or decoding fails,
        // headBitmap is null and setImageBitmap(null) leaves the head image empty.
        FileInputStream fis = null;
        try {
            if (userHead != null) fis = new FileInputStream(userHead);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap headBitmap = fis != null ? BitmapFactory.decodeStream(fis) : null;
        try {
            if (fis != null) fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageUpdateHead.setImageBitmap(headBitmap);

        profileUserNameView.setText(userName);
        userNameDefinedView.setText(userNameDefined);
        idCardNumberView.setText(idCardNumber);
        profileEmailView.setText(email);
        profilePhoneView.setText(mobilePhone);

        userEmailView.setText(email);
        userPhoneView.setText(mobilePhone);

        view.findViewById(R.id.reProfileBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToTop();
            }
        });

        view.findViewById(R.id.reUpdateHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomPop(mActivity.findViewById(R.id.reUpdateHead));
            }
        });

        // The listeners capture the values read at view creation; returning here from the back
        // stack recreates the view, which reads the account detail again.
        view.findViewById(R.id.relativeUsernameDefined).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToProfileText("UserNameDefined", userNameDefined);
            }
        });

        view.findViewById(R.id.relativeIdCardNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToProfileText("IdCardNumber", idCardNumber);
            }
        });

        view.findViewById(R.id.relativeEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToProfileText("Email", email);
            }
        });

        view.findViewById(R.id.relativeMobilePhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToProfileText("MobilePhone", mobilePhone);
            }
        });

        //裁剪文件
        cropFile = mActivity.getExternalFilesDir("cropImg");

        // Created after the listeners are set, which is safe because none of them uses the
        // presenter before a user action and an activity result.
        accountPresenter = new AccountPresenter(mActivity, this);

        return view;
    }

    /**
     * Passes the field type ("UserNameDefined", "IdCardNumber", "Email" or "MobilePhone") and its
     * current value under the keys "typeStr" and "userInfoStr" in the host activity's intent
     * extras, not in fragment arguments.
     */
    public void skipToProfileText(String type, String userInfoStr) {
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();

        bundle.putString("typeStr", type);
        bundle.putString("userInfoStr", userInfoStr);

        // Intent.getExtras returns a copy, so the edited bundle has to be put back for
        // ProfileTextFragment to see the new keys.
        intent.putExtras(bundle);

        // Added to the back stack so that popBackStack, as in skipToTop, returns to this profile
        // screen.
        getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.homeFragment, new ProfileTextFragment())
                .commit();
    }

    //程序中动态打开照相机
    private void openPhotograph() {
        // Stays null when no SD card is mounted; the intent is only built when there is storage
        // for the MediaStore entry.
        Intent captureIntent = null;

        if (Util_File.hasSDCardMounted()) {//判断是否有SD卡
            // The fine-grained timestamp gives each capture its own display name, e.g. "IMG_" +
            // time + ".jpg", so the lookup after capture finds this photo's row.
            IMAGE_FILE_NAME = "IMG_" + Util_File.getFileNameWithFineTime() + ".jpg";

            //在媒体库中登记拍照输出的文件
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, IMAGE_FILE_NAME);
            // From API 29 the location is given as RELATIVE_PATH under DCIM/Camera; earlier
            // versions need an absolute DATA path, so the DCIM/Camera directory is created first.
            if(Build.VERSION.SDK_INT>=29){
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            }else {
                File destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
                if (!destDir.exists())
                    destDir.mkdir();
                String picPath = destDir.getAbsolutePath() + "/" + IMAGE_FILE_NAME;
                values.put(MediaStore.Images.Media.DATA, picPath);
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
            // The returned content URI becomes EXTRA_OUTPUT, so the camera writes the full image
            // into this MediaStore row rather than returning a thumbnail.
            Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // The camera starts only when some activity can handle the intent and the permission check
        // passes; otherwise the user gets a toast.
        if (Util_System.isCanResponse(mActivity, captureIntent) && Util_System.isPermission(mActivity)) {
            startActivityForResult(captureIntent, REQUESTCODE_TAKEPHOTO);
        } else {
            ToastCompat.makeText(mActivity, getString(R.string.cannotOpenCamera), Toast.LENGTH_LONG).show();
        }
    }

    //程序中动态从手机里挑选图片
    private void openPhones() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, REQUESTCODE_IMAGE);
    }

    //返回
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

        // Released before the field is cleared so that later callbacks, such as the handler's null
        // check, find no presenter to call.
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
    protected void handleMessage(Message msg) {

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
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressedEx() {
        // onBackPressed always returns false, and the extended variant lets BackHandlerHelper
        // decide for this fragment.
        return BackHandlerHelper.handleBackPress(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The captured photo is found again by display name and its content URI is rebuilt from
        // the first row's _ID. If no row is found, or the camera or crop was cancelled, nothing is
        // started or uploaded.
        if (REQUESTCODE_TAKEPHOTO == requestCode && Activity.RESULT_OK == resultCode) {//本程序中返回的时拍照的请求
            Uri uri = null;
            try {
                Cursor cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media._ID
                }, MediaStore.Images.Media.DISPLAY_NAME + "=? ", new String[]{
                        IMAGE_FILE_NAME
                }, null);

                if (cursor != null && cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                    //uri就是对于的文件
                    Log.i(getClass().getSimpleName(), "@" + uri);
                }
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (uri != null)
                startPhotoZoom(uri);
        } else if (REQUESTCODE_CROPIMG == requestCode && Activity.RESULT_OK == resultCode) {//接收截取图片
            // The crop activity writes to cropImageUri instead of returning data, so the result is
            // read from that file and not from the intent.
            String path = null;
            try {
                path = saveCropImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The path is null when saving failed or threw, and the trim check also rejects a
            // blank path, so nothing is uploaded.
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(path.trim())) {
                File file = new File(path);
                // A successful upload returns through onAccountSuccess with the
                // UPLOADUSERHEADIMAGE tag.
                accountPresenter.uploadUserHeadImage(accessToken, file);
            }
        } else if (REQUESTCODE_IMAGE == requestCode) {//相册挑选照片
            if (data != null)
                startPhotoZoom(data.getData());
        }
    }

    /**
     * Decodes the crop output and copies it as a JPEG at quality 100 into the app's internal files
     * directory, e.g. filesDir + "/photo_" + time + ".jpg"; it returns null when there is no
     * usable bitmap or the save reports false.
     */
    private String saveCropImage() throws IOException {
        Bitmap bitmap = getBitmapFromUri(cropImageUri, mActivity);
        if (bitmap != null && !bitmap.isRecycled()) {
            String path = "photo_" + Util_File.getFileNameWithFineTime() + ".jpg";
            String dir = mActivity.getFilesDir().getPath();
            File file = new File(dir);
            if (!file.exists()) file.mkdirs();

            path = dir + File.separator + path;
            if (Util_File.saveBitmapWithJPG(path, 100, bitmap)){
                return path;
            }
        }

        return null;
    }

    /**
     * Checks the file behind uri.getPath() before decoding, which fits the file: URI that
     * startPhotoZoom builds; a missing file or any exception gives null.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
        try {
            File f = new File(uri.getPath());
            if (!f.exists()) {
                return null;
            } else {
                return MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 剪切图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // The crop activity writes into this directory, so it is created before the intent is
        // sent.
        if (!cropFile.exists()) {
            try {
                cropFile.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.out.println("cropFile.getPath():   " + cropFile.getPath());
        System.out.println("cropFile.exists():   " + cropFile.exists());

        /**
         * 因为截完图是将图片写入到cropImageUri的
         */
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop file has a fixed name, so each crop overwrites the previous one.
        cropImageUri = Uri.fromFile(new File(cropFile, "crop_photo.jpg"));
        System.out.println("cropImageUri:   " + cropImageUri);

        intent.putExtra("crop", "true");// crop=true 有这句才能出剪辑的小方框，不然没有剪辑功能，只能选取图片

        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// 1.1的吧
        // With the 1:1 aspect ratio, these extras ask for a 200 x 200 pixel square result.
        intent.putExtra("outputX", 200);// crop为true是设置的输出的大小
        intent.putExtra("outputY", 200);

        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);//去除人脸识别
        // The grant flags let the crop activity read the source URI and write to the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        // With return-data false the cropped image is written only to EXTRA_OUTPUT, which is why
        // saveCropImage reads cropImageUri.
        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.setDataAndType(uri, "image/*");

        // Same gate as the camera: the crop starts only if it can be resolved and the permission
        // check passes; otherwise a toast is shown.
        if (Util_System.isCanResponse(mActivity, intent) && Util_System.isPermission(mActivity)) {
            startActivityForResult(intent, REQUESTCODE_CROPIMG);
        } else {
            ToastCompat.makeText(mActivity, getString(R.string.cannotZoomPhoto), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so Task can hand
     * its bitmap back here for view updates.
     */
    final private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Task only sends what == 1, with the decoded bitmap under "userHeadBitmap" and the
            // server-side path under "filePath".
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                Bitmap userHeadBitmap = bundle.getParcelable("userHeadBitmap");
                imageUpdateHead.setImageBitmap(userHeadBitmap);

                String filePath = bundle.getString("filePath");
                // The server path, not the local copy, is sent to updateUserHead; the presenter
                // check covers a fragment destroyed while the download ran.
                if (filePath != null && accountPresenter != null) {
                    accountPresenter.updateUserHead(accessToken, filePath);
                }
            }
        }
    };

    @Override
    public void onLoading() {

    }

    @Override
    public void DoBackPress() {
        // Cancels and unsubscribes the presenter's pending request when the back press comes
        // through the dialog listener.
        accountPresenter.setCancel(true);
        accountPresenter.unSubscribe();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onPasswordError(Integer rtnCode) {

    }

    /**
     * The result is turned into a MsgDto by a Gson round trip; only the UPLOADUSERHEADIMAGE tag is
     * handled and any other tag is ignored.
     */
    @Override
    public <T> void onAccountSuccess(T result, String tag) {
        if (result != null && result instanceof JsonObject) {
            MsgDto msgDto = new Gson().fromJson(new Gson().toJson(result), MsgDto.class);
            if (msgDto != null && AccountPresenter.UPLOADUSERHEADIMAGE.equals(tag)) {
                // msgBody must hold a "filePath" string; Task appends it to CommonFun.getUrl() to
                // download the stored image.
                String filePath = new Gson().fromJson(new Gson().toJson(msgDto.getMsgBody()), JsonObject.class).get("filePath").getAsString();
                new Task().execute(filePath);
            }
        }
    }

    @Override
    public <T> void onAccountFailed(T result) {
        // Every failure shows the generic failed text; only the return code adds further handling.
        StringBuilder failedInfo = new StringBuilder();
        failedInfo.append(getString(R.string.failedInfo));

        if (result != null && result instanceof JsonObject) {
            MsgDto msgDto = new Gson().fromJson(new Gson().toJson(result), MsgDto.class);
            Integer rtnCode = msgDto.getRtnCode();
            System.out.println("rtnCode:   " + rtnCode);
            // When rtnCode is 1005, CommonFun.OFFLINE_CODE is also sent through sendMessage before
            // the toast.
            if (1005 == rtnCode.intValue()) {
                sendMessage.sendMessage(CommonFun.OFFLINE_CODE);
            }
        }

        ToastCompat.makeText(mActivity, failedInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public <E> void onAccountError(E error) {

    }

    @Override
    public void onNoInternet() {
        ToastCompat.makeText(mActivity, getString(R.string.needConnectInternet), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onNetworkChange(boolean isConnected) {

    }

    //显示弹窗
    public void showBottomPop(View view) {
        showPop(view);
    }

    //初始化弹窗
    private void initPop() {
        // Built once; the non-null background drawable together with outside-touchable lets a
        // touch outside the sheet dismiss it.
        if (mPop == null) {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_actionsheet, null);
            mPop = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setBackgroundDrawable(new BitmapDrawable());
            // Undoes the 0.6 window dimming applied in showPop, whichever way the sheet is closed.
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    mActivity.getWindow().setAttributes(lp);
                }
            });
            setPopClickListener(contentView);
        }
    }

    //显示弹窗
    private void showPop(View view) {
        initPop();
        // Returning early while the sheet is showing avoids a second showAtLocation on the same
        // window.
        if (mPop.isShowing()) {
            return;
        }
        mPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Dims the activity window while the bottom sheet is open.
        lp.alpha = 0.6f;
        mActivity.getWindow().setAttributes(lp);
    }

    //弹窗点击监听
    private void setPopClickListener(View contentView) {

        // The rows of the shared action-sheet layout are reused: the first becomes take photo, the
        // third becomes choose album, and the middle one is hidden.
        TextView takePhoto = contentView.findViewById(R.id.english);
        TextView middleOption = contentView.findViewById(R.id.simplechinese);
        TextView chooseAlbum = contentView.findViewById(R.id.traditionalChinese);
        TextView cancel = contentView.findViewById(R.id.cancle);

        takePhoto.setText(R.string.takePhoto);
        chooseAlbum.setText(R.string.chooseAlbum);

        //拍照
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen action is launched first and the sheet is dismissed after it, which
                // restores the window alpha.
                openPhotograph();
                mPop.dismiss();
            }
        });

        //隐藏简体中文
        middleOption.setVisibility(View.GONE);

        //相册
        chooseAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhones();
                mPop.dismiss();
            }
        });

        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
    }

    /**
     * Downloads the uploaded head image on a background thread, keeps a local copy, and posts the
     * bitmap to the handler; any exception is printed and no message is sent, so the shown image
     * stays unchanged.
     */
    class Task extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... params) {
            System.out.println("==================");
            System.out.println("doInBackground:   ");
            try {
                System.out.println("params:   " + params[0]);
                URL url = new URL(CommonFun.getUrl() + params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A six-second connect timeout, with caching off so the newly uploaded image is
                // fetched.
                conn.setConnectTimeout(6000);// 设置超时时间
                conn.setDoInput(true);
                conn.setUseCaches(false);// 不缓存
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                is.close();

                // The local copy has the fixed name userHead.jpg in the app's external "UserHead"
                // directory, so each download replaces the previous one.
                File file = mActivity.getExternalFilesDir("UserHead");
                if (!file.exists()) {
                    file.mkdir();
                }
                String filePath = file.getAbsolutePath() + "/userHead.jpg";
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                //将bitmap放到Message对象
                Bundle bundle = new Bundle();
                bundle.putParcelable("userHeadBitmap", bitmap);
                // params[0] is the server-relative path from the upload response, passed on so the
                // handler can send it to updateUserHead.
                bundle.putString("filePath", params[0]);
                Message message = Message.obtain();
                message.setData(bundle);
                message.what = 1;
                // Sending through the handler moves the ImageView update and the presenter call
                // off this background thread.
                handler.sendMessage(message);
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
