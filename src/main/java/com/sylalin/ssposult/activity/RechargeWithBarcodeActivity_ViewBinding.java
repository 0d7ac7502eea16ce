/*
 * Binds RechargeWithBarcodeActivity's eight view fields under a root view and wires two click
 * listeners. The cancel button calls onCancelButtonClicked, and the view with id theR calls
 * onTestRechargeClicked. The theR view is stored only in this binding, not on the activity. unbind
 * clears the fields and both listeners, and it can run only once.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class RechargeWithBarcodeActivity_ViewBinding implements Unbinder {
  private RechargeWithBarcodeActivity target;

  private View cancelButtonView;
  /**
   * Holds the theR view. No activity field refers to it, so this reference is the only way unbind
   * can reach it to remove the listener.
   */
  private View rechargeView;

  public RechargeWithBarcodeActivity_ViewBinding(RechargeWithBarcodeActivity target) {
    // The window's decor view serves as the root, so lookups cover the whole content tree.
    this(target, target.getWindow().getDecorView());
  }

  public RechargeWithBarcodeActivity_ViewBinding(final RechargeWithBarcodeActivity target, View source) {
    this.target = target;

    View view;
    // Missing ids throw at construction time, so the layout must contain every id looked up here.
    view =
        Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
    target.theCancelButton = Utils.castView(view,R.id.theCancelButton,"field 'theCancelButton'",Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelButtonClicked();
      }
    });
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theAmtTextView = Utils.findRequiredViewAsType(source, R.id.theAmtTextView, "field 'theAmtTextView'", TextView.class);
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.thePromotionTextView = Utils.findRequiredViewAsType(source, R.id.thePromotionTextView, "field 'thePromotionTextView'", TextView.class);
    target.theSrcPriceTextView = Utils.findRequiredViewAsType(source, R.id.theSrcPriceTextView, "field 'theSrcPriceTextView'", TextView.class);
    target.theTitleImageView = Utils.findRequiredViewAsType(source, R.id.theTitleImageView, "field 'theTitleImageView'", ImageView.class);
    // Looked up without a cast because no field receives it; only the listener is attached.
    view = Utils.findRequiredView(source, R.id.theR, "method 'a'");
    rechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTestRechargeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RechargeWithBarcodeActivity target = this.target;
    // A repeated unbind throws here instead of touching nulled references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theCancelButton = null;
    target.theProgressBar = null;
    target.theTitleTextView = null;
    target.theAmtTextView = null;
    target.theShopLogoImageView = null;
    target.thePromotionTextView = null;
    target.theSrcPriceTextView = null;
    target.theTitleImageView = null;

    // Listeners are removed through the saved view references because the activity fields are
    // already null at this point.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    rechargeView.setOnClickListener(null);
    rechargeView = null;
  }
}
