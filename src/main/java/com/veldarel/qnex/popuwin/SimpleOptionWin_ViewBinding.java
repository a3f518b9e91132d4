/*
 * Binds and clears the lstvOptions field of a SimpleOptionWin: the constructor looks up the list
 * view under the given root, and unbind releases it.
 */
package com.veldarel.qnex.popuwin;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veldarel.qnex.R;

public class SimpleOptionWin_ViewBinding implements Unbinder {
  private SimpleOptionWin target;

  public SimpleOptionWin_ViewBinding(SimpleOptionWin target, View source) {
    this.target = target;

    target.lstvOptions = Utils.findRequiredViewAsType(source, R.id.lstvOptions, "field 'lstvOptions'", ListView.class);
  }

  @Override
  public void unbind() {
    SimpleOptionWin target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lstvOptions = null;
  }
}
