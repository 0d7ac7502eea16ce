/*
 * Binds the five text views of a sale-flow row holder from a row view, and clears them on unbind.
 * Unbind nulls its target first, so a second call throws before it touches any view.
 */
package com.sylalin.ssposult.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class VerifyPaySaleFlowAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set only between construction and the first unbind.
   */
  private VerifyPaySaleFlowAdapter.ViewHolder target;

  public VerifyPaySaleFlowAdapter$ViewHolder_ViewBinding(VerifyPaySaleFlowAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, makes the lookup throw with the field name
    // in the message.
    target.theNoTextView = Utils.findRequiredViewAsType(source, R.id.theNoTextView, "field 'theNoTextView'", TextView.class);
    target.theItemNameTextView = Utils.findRequiredViewAsType(source, R.id.theItemNameTextView, "field 'theItemNameTextView'", TextView.class);
    target.thePriceTextView = Utils.findRequiredViewAsType(source, R.id.thePriceTextView, "field 'thePriceTextView'", TextView.class);
    target.theSrcPriceTextView = Utils.findRequiredViewAsType(source, R.id.theSrcPriceTextView, "field 'theSrcPriceTextView'", TextView.class);
    target.theQtyTextView = Utils.findRequiredViewAsType(source, R.id.theQtyTextView, "field 'theQtyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    VerifyPaySaleFlowAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theNoTextView = null;
    target.theItemNameTextView = null;
    target.thePriceTextView = null;
    target.theSrcPriceTextView = null;
    target.theQtyTextView = null;
  }
}
