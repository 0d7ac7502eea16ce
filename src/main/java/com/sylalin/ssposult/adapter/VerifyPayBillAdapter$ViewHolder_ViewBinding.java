/*
 * Binds the four text views of a bill-row holder from a row view, and clears them again on unbind.
 * The constructor must run before unbind. Unbind works only once, because it nulls its target and
 * a second call then throws.
 */
package com.sylalin.ssposult.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class VerifyPayBillAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled in, or null once unbind has run.
   */
  private VerifyPayBillAdapter.ViewHolder target;

  public VerifyPayBillAdapter$ViewHolder_ViewBinding(VerifyPayBillAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the row or the view found is
    // not a TextView.
    target.billNoTextView = Utils.findRequiredViewAsType(source, R.id.billNoTextView, "field 'billNoTextView'", TextView.class);
    target.amtTextView = Utils.findRequiredViewAsType(source, R.id.amtTextView, "field 'amtTextView'", TextView.class);
    target.outTradeNoTextView = Utils.findRequiredViewAsType(source, R.id.outTradeNoTextView, "field 'outTradeNoTextView'", TextView.class);
    target.tradeTimeTextView = Utils.findRequiredViewAsType(source, R.id.tradeTimeTextView, "field 'tradeTimeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    VerifyPayBillAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.billNoTextView = null;
    target.amtTextView = null;
    target.outTradeNoTextView = null;
    target.tradeTimeTextView = null;
  }
}
