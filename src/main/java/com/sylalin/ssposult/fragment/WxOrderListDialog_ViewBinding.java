/*
 * Looks up seven required views in the dialog's inflated layout, stores them in the dialog's
 * fields, and clears those fields again on unbind. Each lookup throws if the id is absent or the
 * view has a different type, so a layout change that drops or retypes one of these views fails at
 * bind time instead of later. No click listeners are installed, so unbind only nulls fields.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class WxOrderListDialog_ViewBinding implements Unbinder {
  private WxOrderListDialog target;

  public WxOrderListDialog_ViewBinding(WxOrderListDialog target, View source) {
    this.target = target;

    target.theImageViewCancel = Utils.findRequiredViewAsType(source, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    target.theSaleFlowListView = Utils.findRequiredViewAsType(source, R.id.theSaleFlowListView, "field 'theSaleFlowListView'", ListView.class);
    target.thePrintBill = Utils.findRequiredViewAsType(source, R.id.thePrintBill, "field 'thePrintBill'", Button.class);
    target.theFlowNoTv = Utils.findRequiredViewAsType(source, R.id.theFlowNoTv, "field 'theFlowNoTv'", TextView.class);
    target.theReturnCountTv = Utils.findRequiredViewAsType(source, R.id.theReturnCountTv, "field 'theReturnCountTv'", TextView.class);
    target.theReturnPriceTv = Utils.findRequiredViewAsType(source, R.id.theReturnPriceTv, "field 'theReturnPriceTv'", TextView.class);
    target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WxOrderListDialog target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
    target.theSaleFlowListView = null;
    target.thePrintBill = null;
    target.theFlowNoTv = null;
    target.theReturnCountTv = null;
    target.theReturnPriceTv = null;
    target.ll = null;
  }
}
