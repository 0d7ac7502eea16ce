/*
 * Binds each annotated view field of SelectDialogFrag to the view with the matching id in the
 * inflated layout, and clears those fields again on unbind.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;
import com.sylalin.ssposult.SelectItemView;

public class SelectDialogFrag_ViewBinding implements Unbinder {
  private SelectDialogFrag target;

  /**
   * Utils.findRequiredViewAsType throws when an id is missing or its view has another type, and
   * names the field in the message. A layout lacking any of the nine ids therefore fails at bind
   * time.
   */
  public SelectDialogFrag_ViewBinding(SelectDialogFrag target, View source) {
    this.target = target;

    target.theImageViewCancel = Utils.findRequiredViewAsType(source, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    target.selectItemView = Utils.findRequiredViewAsType(source, R.id.select_item_view, "field 'selectItemView'", SelectItemView.class);
    target.shopingCard = Utils.findRequiredViewAsType(source, R.id.shoping_card, "field 'shopingCard'", ImageView.class);
    target.allNum = Utils.findRequiredViewAsType(source, R.id.all_num, "field 'allNum'", TextView.class);
    target.cardRl = Utils.findRequiredViewAsType(source, R.id.card_rl, "field 'cardRl'", RelativeLayout.class);
    target.theTotalAmtTv = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTv, "field 'theTotalAmtTv'", TextView.class);
    target.theTotalAmtTextView = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTextView, "field 'theTotalAmtTextView'", TextView.class);
    target.theTotalQtyTextView = Utils.findRequiredViewAsType(source, R.id.theTotalQtyTextView, "field 'theTotalQtyTextView'", TextView.class);
    target.thePayButton = Utils.findRequiredViewAsType(source, R.id.thePayButton, "field 'thePayButton'", Button.class);
  }

  @Override
  public void unbind() {
    SelectDialogFrag target = this.target;
    // A second unbind throws, because the first call cleared target; SelectDialogFrag calls unbind
    // once, in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields is what makes any repeat call fail at the
    // check above.
    this.target = null;

    target.theImageViewCancel = null;
    target.selectItemView = null;
    target.shopingCard = null;
    target.allNum = null;
    target.cardRl = null;
    target.theTotalAmtTv = null;
    target.theTotalAmtTextView = null;
    target.theTotalQtyTextView = null;
    target.thePayButton = null;
  }
}
