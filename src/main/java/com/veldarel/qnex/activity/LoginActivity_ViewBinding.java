/*
 * Binds LoginActivity's views by resource id and forwards clicks on some of them to its onClick,
 * using ButterKnife helpers. The two-argument constructor looks up each view in the given root and
 * stores it in the activity's field after a type check. For clickable views, it also keeps the
 * view in a private field and installs a debouncing listener. unbind reverses this: it clears
 * every activity field it set, detaches every listener it installed, and can run only once.
 */
package com.veldarel.qnex.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veldarel.qnex.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as a sign that it has already
   * run.
   */
  private LoginActivity target;

  /**
   * Each of these fields holds one view that received a click listener and is kept only so that
   * unbind can detach it.
   */
  private View view2131296387;

  private View view2131296385;

  private View view2131296382;

  private View view2131296474;

  private View view2131296577;

  private View view2131296317;

  private View view2131296318;

  private View view2131296445;

  private View view2131296483;

  private View view2131296539;

  private View view2131296451;

  private View view2131296453;

  private View view2131296316;

  /**
   * Binds against the window's decor view, so the activity's content must already be set or the
   * required lookups fail.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in this fixed order. A missing view, or a view of the wrong type, throws at its
   * own lookup before any later view is bound, and the description string names the field or
   * method in the error.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Views without a click handler are looked up and cast in one step.
    target.llAddress = Utils.findRequiredViewAsType(source, R.id.llAddress, "field 'llAddress'", LinearLayout.class);
    target.rlLogin = Utils.findRequiredViewAsType(source, R.id.rlLogin, "field 'rlLogin'", RelativeLayout.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    // For clickable views the lookup and the cast are split, so the same view can be stored both
    // in the activity field and in the private field that unbind uses.
    view = Utils.findRequiredView(source, R.id.edtUserName, "field 'edtUserName' and method 'onClick'");
    target.edtUserName = Utils.castView(view, R.id.edtUserName, "field 'edtUserName'", EditText.class);
    view2131296387 = view;
    // The debouncing listener filters rapid repeated clicks before handing the view to onClick,
    // which must tell the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtPassword, "field 'edtPassword' and method 'onClick'");
    target.edtPassword = Utils.castView(view, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    view2131296385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtInputVerificationCode, "field 'edtInputVerificationCode' and method 'onClick'");
    target.edtInputVerificationCode = Utils.castView(view, R.id.edtInputVerificationCode, "field 'edtInputVerificationCode'", EditText.class);
    view2131296382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.linerBottomFrame, "field 'linerBottomFrame' and method 'onClick'");
    target.linerBottomFrame = Utils.castView(view, R.id.linerBottomFrame, "field 'linerBottomFrame'", LinearLayout.class);
    view2131296474 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rltPasswordVisibleRoot, "field 'rltPasswordVisibleRoot' and method 'onClick'");
    target.rltPasswordVisibleRoot = Utils.castView(view, R.id.rltPasswordVisibleRoot, "field 'rltPasswordVisibleRoot'", RelativeLayout.class);
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    view2131296317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPriPol, "field 'btnPriPol' and method 'onClick'");
    target.btnPriPol = Utils.castView(view, R.id.btnPriPol, "field 'btnPriPol'", CheckBox.class);
    view2131296318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These text and image views get fields only; their clicks are not routed.
    target.txtvLanguage = Utils.findRequiredViewAsType(source, R.id.txtvLanguage, "field 'txtvLanguage'", TextView.class);
    target.imgvPasswordVisible = Utils.findRequiredViewAsType(source, R.id.imgvPasswordVisible, "field 'imgvPasswordVisible'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgvVerificationCode, "field 'imgvVerificationCode' and method 'onClick'");
    target.imgvVerificationCode = Utils.castView(view, R.id.imgvVerificationCode, "field 'imgvVerificationCode'", ImageView.class);
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rltVerificationCodeInputRoot = Utils.findRequiredViewAsType(source, R.id.rltVerificationCodeInputRoot, "field 'rltVerificationCodeInputRoot'", RelativeLayout.class);
    target.linearlogin = Utils.findRequiredViewAsType(source, R.id.linearlogin, "field 'linearlogin'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.lnrLangSetting, "field 'lnrLangSetting' and method 'onClick'");
    target.lnrLangSetting = Utils.castView(view, R.id.lnrLangSetting, "field 'lnrLangSetting'", LinearLayout.class);
    view2131296483 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'ivLoading'", ImageView.class);
    // These last views only forward clicks. The activity has no field for them, so only the
    // private reference is kept.
    view = Utils.findRequiredView(source, R.id.rePriPol, "method 'onClick'");
    view2131296539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAddress, "method 'onClick'");
    view2131296451 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivLoginBack, "method 'onClick'");
    view2131296453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddress, "method 'onClick'");
    view2131296316 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call fails immediately instead of writing into an activity that is already
    // detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references into the bound view hierarchy.
    target.llAddress = null;
    target.rlLogin = null;
    target.tvAddress = null;
    target.edtUserName = null;
    target.edtPassword = null;
    target.edtInputVerificationCode = null;
    target.linerBottomFrame = null;
    target.rltPasswordVisibleRoot = null;
    target.btnLogin = null;
    target.btnPriPol = null;
    target.txtvLanguage = null;
    target.imgvPasswordVisible = null;
    target.imgvVerificationCode = null;
    target.rltVerificationCodeInputRoot = null;
    target.linearlogin = null;
    target.lnrLangSetting = null;
    target.ivLoading = null;

    // Removing each listener breaks the link from the view back to the activity through
    // target.onClick. Every view that got a listener in the constructor is detached here.
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296385.setOnClickListener(null);
    view2131296385 = null;
    view2131296382.setOnClickListener(null);
    view2131296382 = null;
    view2131296474.setOnClickListener(null);
    view2131296474 = null;
    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296317.setOnClickListener(null);
    view2131296317 = null;
    view2131296318.setOnClickListener(null);
    view2131296318 = null;
    view2131296445.setOnClickListener(null);
    view2131296445 = null;
    view2131296483.setOnClickListener(null);
    view2131296483 = null;
    view2131296539.setOnClickListener(null);
    view2131296539 = null;
    view2131296451.setOnClickListener(null);
    view2131296451 = null;
    view2131296453.setOnClickListener(null);
    view2131296453 = null;
    view2131296316.setOnClickListener(null);
    view2131296316 = null;
  }
}
