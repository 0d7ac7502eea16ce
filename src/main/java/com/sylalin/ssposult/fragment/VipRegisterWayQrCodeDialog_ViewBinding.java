/*
 * Binds a dialog's QR-code image and cancel button to the dialog object, and releases them again
 * in unbind. The constructor must run against the inflated view before the dialog touches its
 * fields. Unbind reverses every assignment and may be called only once.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class VipRegisterWayQrCodeDialog_ViewBinding implements Unbinder {
  private VipRegisterWayQrCodeDialog target;

  /**
   * Kept so that unbind can detach the click listener installed on it.
   */
  private View theImageViewCancelView;

  public VipRegisterWayQrCodeDialog_ViewBinding(final VipRegisterWayQrCodeDialog target,
      View source) {
    this.target = target;

    View view;
    target.theImageViewQrCode = Utils.findRequiredViewAsType(source, R.id.theImageViewQrCode, "field 'theImageViewQrCode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "method 'onTheImageViewCancelClicked'");
    theImageViewCancelView = view;
    // The debounced listener forwards a tap to the dialog's cancel handler and drops rapid repeat
    // taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheImageViewCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    VipRegisterWayQrCodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewQrCode = null;

    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
  }
}
