/*
 * Binds ScanWxOrderDialog's cancel ImageView by id from the inflated view when the binding is
 * created; unbind nulls the field again.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class ScanWxOrderDialog_ViewBinding implements Unbinder {
  private ScanWxOrderDialog target;

  public ScanWxOrderDialog_ViewBinding(ScanWxOrderDialog target, View source) {
    this.target = target;

    target.theImageViewCancel = Utils.findRequiredViewAsType(source, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScanWxOrderDialog target = this.target;
    // Only one unbind is allowed, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
  }
}
