/*
 * Shows the settings screen: the current language label, a back action, a switch to the password
 * screen, a language picker and a cache-clear dialog. The language is read from XQApplication as a
 * key such as "en", "zhCN" or "zhTW". The same key decides the label and which picker entry is
 * highlighted. Picking a language goes through onLangChanged, which applies the locale, saves the
 * new key and restarts NavigationBarActivity in a fresh task. The bottom popup is built lazily,
 * once, in initPop; showPop dims the window and the popup's dismiss listener undims it.
 */
package com.veldarel.qnex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarel.appbase.app.BaseSupportFragment;
import com.veldarel.appbase.utils.BackHandlerHelper;
import com.veldarel.multlang.MultiLanguageUtil;
import com.veldarel.qnex.R;
import com.veldarel.qnex.activity.NavigationBarActivity;
import com.veldarel.qnex.app.XQApplication;
import com.veldarel.qnex.dialog.IOSBaseDialog;

import java.util.List;
import java.util.Locale;

public class SettingFragment extends BaseSupportFragment {

    /**
     * Created on the first showPop call and reused afterwards, so its listeners and highlighted
     * entry are fixed when it is built.
     */
    private PopupWindow mPop;

    TextView textLanguage;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onNetworkChange(boolean newNetworkState) {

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
        View view = inflater.inflate(R.layout.activity_setting, container, false);
        textLanguage = view.findViewById(R.id.textLanguage);

        String languageType = XQApplication.getInstance().getLanguageType();
        System.out.println("languageType：   " + languageType);

        // With no saved key, the key is built from the app locale. A locale of "en" plus "US"
        // gives "enUS", which matches none of the branches below, so the label keeps its layout
        // text.
        if(languageType == null){
            Locale locale = MultiLanguageUtil.getAppLocale(mActivity);
            languageType = locale.getLanguage() + locale.getCountry();
        }

        // 判斷當前語系顯示設定的語言
        if("en".equals(languageType)){
            textLanguage.setText(R.string.english);
        } else if("zhCN".equals(languageType)){
            textLanguage.setText(R.string.simplechinese);
        } else if("zhTW".equals(languageType)){
            textLanguage.setText(R.string.traditionalChinese);
        }
        // 返回上一頁
        view.findViewById(R.id.reSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToTop();
            }
        });
        // 修改密碼
        view.findViewById(R.id.reUpdatePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToPassword();
            }
        });
        // 設定語言
        view.findViewById(R.id.updateLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always asks for popup type 0, the language sheet; the anchor is looked up in the
                // activity rather than in this view.
                showBottomPop(mActivity.findViewById(R.id.updateLanguage), 0);
            }
        });
        // 清除快取
        view.findViewById(R.id.reClearCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button's listener does nothing, so cancelling leaves the cache
                // untouched.
                new IOSBaseDialog(mActivity).builder()
                        .setMsg(getString(R.string.dialogClearCacheMsg))
                        .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                XQApplication.getInstance().clearCache();
                                Toast.makeText(mActivity, getString(R.string.done), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
        });

        return view;
    }

    // 返回上一個Fragment
    public void skipToTop() {
        // Pops this fragment's back-stack entry, returning to the screen shown before
        // skipToPassword or any earlier transaction.
        getFragmentManager().popBackStack();
    }
    // 切換至PasswordFragment
    public void skipToPassword(){
        FragmentManager fm = getFragmentManager();
        // The replace is added to the back stack, so back from the password screen returns here.
        fm.beginTransaction().addToBackStack(null).replace(R.id.homeFragment, new PasswordFragment()).commit();
    }

    public void showBottomPop(View v ,Integer popType) {
        showPop(v ,popType);
    }

    /**
     * mPop is built once. The popType given on the first call decides the layout for the life of
     * this fragment, and later calls ignore it. 0 selects the language sheet and 1 the
     * clear-message sheet; any other value on the first call leaves the popup with no content
     * view.
     */
    private void initPop(Integer popType) {
        View popView = null;
        if (mPop == null) {
            if(popType == 0){
                popView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_actionsheet, null);
            }else if(1 == popType){
                popView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_clearmsg, null);
            }

            // The width fills the parent and the height follows the content, so the sheet spans
            // the screen's width at the bottom.
            mPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            // A non-null background together with outside-touchable lets a tap outside the popup
            // close it.
            mPop.setBackgroundDrawable(new BitmapDrawable());
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                // Restores full window opacity, undoing the 0.6 dimming set in showPop, however
                // the popup was closed.
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    mActivity.getWindow().setAttributes(lp);
                }
            });

            if(popType == 0){
                //点击popupwindow子view,popupwindow 消失
                setLanguageClickListener(popView);

            }else if(1 == popType){
                //点击popupwindow子view,popupwindow 消失
                setClearMsgClickListener(popView, null);
            }
        }
    }

    private void showPop(View parent,Integer popType) {
        initPop(popType);

        // Returning early keeps a second tap from dimming the window again while the popup is
        // already open.
        if (mPop.isShowing()) {
            return;
        }
        mPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // Window alpha 0.6 dims the screen behind the sheet until the dismiss listener resets it
        // to 1.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.6f;
        mActivity.getWindow().setAttributes(lp);
    }

    private void setLanguageClickListener(View popView) {
        TextView english = popView.findViewById(R.id.english);
        TextView simplechinese = popView.findViewById(R.id.simplechinese);
        TextView traditionalChinese = popView.findViewById(R.id.traditionalChinese);
        TextView cancle = popView.findViewById(R.id.cancle);

        // The highlight uses the saved key, read once when the popup is built. Since the popup is
        // built only once, a later change does not move the highlight until the fragment is
        // recreated.
        String languageType = XQApplication.getInstance().getLanguageType();
        if("en".equals(languageType)){
            english.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_top_gradient));
            english.setTextColor(Color.parseColor("#FFFFFFFF"));

        } else if("zhCN".equals(languageType)){
            simplechinese.setBackgroundColor(Color.parseColor("#FF057CFA"));
            simplechinese.setTextColor(Color.parseColor("#FFFFFFFF"));

        } else if("zhTW".equals(languageType)){
            traditionalChinese.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_bottom_gradient));
            traditionalChinese.setTextColor(Color.parseColor("#FFFFFFFF"));

        }

        // Each entry calls onLangChanged first; when the language really changes, that method
        // finishes and restarts the activity, so the label update and dismiss below act on the
        // closing screen.
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLangChanged(Locale.ENGLISH);
                textLanguage.setText(R.string.english);
                mPop.dismiss();
            }
        });
        simplechinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLangChanged(Locale.SIMPLIFIED_CHINESE);
                textLanguage.setText(R.string.simplechinese);
                mPop.dismiss();
            }
        });
        traditionalChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLangChanged(Locale.TRADITIONAL_CHINESE);
                textLanguage.setText(R.string.traditionalChinese);
                mPop.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
    }

    /**
     * Each option only shows a short toast and closes the popup; the password argument is not
     * read.
     */
    private void setClearMsgClickListener(View popView, String password) {
        TextView textSevenDay = popView.findViewById(R.id.textSevenDay);
        TextView textThirtyDay = popView.findViewById(R.id.textThirtyDay);
        TextView textNever = popView.findViewById(R.id.textNever);
        TextView textCancelClearMsg = popView.findViewById(R.id.textCancleClearMsg);

        textSevenDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mActivity, "7 day", Toast.LENGTH_SHORT).show();
                mPop.dismiss();
            }
        });
        textThirtyDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mActivity, "30 day", Toast.LENGTH_SHORT).show();
                mPop.dismiss();
            }
        });
        textNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mActivity, "never", Toast.LENGTH_SHORT).show();
                mPop.dismiss();
            }
        });
        textCancelClearMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
    }

    public void onLangChanged(Locale locale) {
        // When updateLanguage returns false, the method stops here: no key is saved and no restart
        // happens.
        if (!MultiLanguageUtil.getInstance().updateLanguage(mActivity, locale.getLanguage(), locale.getCountry(), true)) {
            return;
        }

        // The stored key is language plus country, or language alone when the country is empty:
        // SIMPLIFIED_CHINESE gives "zhCN", TRADITIONAL_CHINESE "zhTW", ENGLISH "en". These are the
        // values onCreateView and setLanguageClickListener compare against.
        String language = locale.getCountry() == null || "".equals(locale.getCountry().trim())
                ? locale.getLanguage()
                : locale.getLanguage() + locale.getCountry();
        XQApplication.getInstance().saveLanguageType(language);

        // Keeps the activity in a local so the same instance is finished and then supplies the
        // intent that is started again.
        final Activity activity = mActivity;
        activity.finish();
        Intent intent = activity.getIntent();
        intent.setClass(mActivity, NavigationBarActivity.class);
        // NEW_TASK with CLEAR_TASK removes the old task's activities, so NavigationBarActivity is
        // rebuilt from scratch under the new locale with the original extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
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
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns false so the plain back press is never consumed here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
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
     * The extended back handling is left to BackHandlerHelper, with this fragment as its argument.
     */
    @Override
    public boolean onBackPressedEx() {
        return BackHandlerHelper.handleBackPress(this);
    }
}
