/*
 * Binds QRCodeScannerActivity's views by id into its fields with ButterKnife and sends clicks on
 * the back toolbar and both tab labels to onViewClick. The constructor does every lookup at once,
 * and unbind reverses them and may run only once.
 */
package com.veldarel.qnex.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.veldarel.qnex.R;

public class QRCodeScannerActivity_ViewBinding implements Unbinder {
  private QRCodeScannerActivity target;

  private View rltBackRootView;
  private View textAddEquipmentView;
  private View textCallRepairsView;

  /**
   * Looks views up in the activity's decor view, which covers the whole window.
   */
  public QRCodeScannerActivity_ViewBinding(QRCodeScannerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QRCodeScannerActivity_ViewBinding(final QRCodeScannerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.rltBackRoot, "field 'rltBackRoot' and method 'onViewClick'");
    target.rltBackRoot = Utils.castView(view, R.id.rltBackRoot, "field 'rltBackRoot'", Toolbar.class);
    rltBackRootView = view;
    // The debouncing listener drops taps that come in quick succession, so a rapid double tap on
    // back calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.linearBottomToolRoot = Utils.findRequiredViewAsType(source, R.id.linearBottomToolRoot, "field 'linearBottomToolRoot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.textAddEquipment, "field 'textAddEquipment' and method 'onViewClick'");
    target.textAddEquipment = Utils.castView(view, R.id.textAddEquipment, "field 'textAddEquipment'", TextView.class);
    textAddEquipmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.textCallRepairs, "field 'textCallRepairs' and method 'onViewClick'");
    target.textCallRepairs = Utils.castView(view, R.id.textCallRepairs, "field 'textCallRepairs'", TextView.class);
    textCallRepairsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    // This binding must run before onCreate calls setDelegate on mQRCodeView, or that call fails.
    target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.zbarview, "field 'mQRCodeView'", QRCodeView.class);
  }

  @Override
  public void unbind() {
    QRCodeScannerActivity target = this.target;
    // A second call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rltBackRoot = null;
    target.linearBottomToolRoot = null;
    target.textAddEquipment = null;
    target.textCallRepairs = null;
    target.mQRCodeView = null;

    // Removing the listeners means the views no longer hold anonymous classes that reference the
    // activity.
    rltBackRootView.setOnClickListener(null);
    rltBackRootView = null;
    textAddEquipmentView.setOnClickListener(null);
    textAddEquipmentView = null;
    textCallRepairsView.setOnClickListener(null);
    textCallRepairsView = null;
  }
}
