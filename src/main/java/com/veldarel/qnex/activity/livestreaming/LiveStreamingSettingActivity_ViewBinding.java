/*
 * Wires LiveStreamingSettingActivity to its layout: it looks up the label views and clickable rows
 * under a root view, stores them in the activity's fields, and routes clicks on the resolution
 * row, rate row and back icon to onViewClick. unbind clears those fields and listeners and may run
 * only once.
 */
package com.veldarel.qnex.activity.livestreaming;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veldarel.qnex.R;

public class LiveStreamingSettingActivity_ViewBinding implements Unbinder {
  private LiveStreamingSettingActivity target;

  private View viewSettingResolution;
  private View viewSettingRate;
  private View viewBack;

  public LiveStreamingSettingActivity_ViewBinding(LiveStreamingSettingActivity target) {
    // Uses the activity's decor view as the root, so the layout must already be set when binding
    // happens.
    this(target, target.getWindow().getDecorView());
  }

  public LiveStreamingSettingActivity_ViewBinding(final LiveStreamingSettingActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type, so a layout change fails at bind time instead of later.
    target.resolution = Utils.findRequiredViewAsType(source, R.id.tx_resolution, "field 'resolution'", TextView.class);
    target.rateView = Utils.findRequiredViewAsType(source, R.id.tx_rate, "field 'rateView'", TextView.class);
    target.roomNameView = Utils.findRequiredViewAsType(source, R.id.tx_room_name, "field 'roomNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_resolution, "field 'relySettingResolution' and method 'onViewClick'");
    target.relySettingResolution = Utils.castView(view, R.id.setting_resolution, "field 'relySettingResolution'", RelativeLayout.class);
    // Kept so unbind can remove the listener from the same view.
    viewSettingResolution = view;
    // The debouncing listener ignores a second tap that arrives before the previous click has been
    // handled, which keeps a double tap from opening two popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_rate, "field 'relySettingRate' and method 'onViewClick'");
    target.relySettingRate = Utils.castView(view, R.id.setting_rate, "field 'relySettingRate'", RelativeLayout.class);
    viewSettingRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.reliveBack, "field 'icBack' and method 'onViewClick'");
    target.icBack = Utils.castView(view, R.id.reliveBack, "field 'icBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LiveStreamingSettingActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resolution = null;
    target.rateView = null;
    target.roomNameView = null;
    target.relySettingResolution = null;
    target.relySettingRate = null;
    target.icBack = null;

    // Listeners are removed so the views no longer call back into the activity once it is unbound.
    viewSettingResolution.setOnClickListener(null);
    viewSettingResolution = null;
    viewSettingRate.setOnClickListener(null);
    viewSettingRate = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
