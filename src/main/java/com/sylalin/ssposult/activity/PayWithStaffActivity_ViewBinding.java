/*
 * Binds the views of a PayWithStaffActivity to its fields and wires two of them to its click
 * handlers. The constructor looks up each view by id under a root view, casts it to the field's
 * type and stores it on the activity. The cancel button's listener calls onCancelButtonClicked,
 * and the promotion text view's listener calls onPromotionTextViewClicked. unbind reverses this:
 * it nulls each field, detaches both listeners and can run only once per binding.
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

public class PayWithStaffActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind call is detected.
   */
  private PayWithStaffActivity target;

  /**
   * Kept apart from the activity's field so unbind can still detach the listener after that field
   * is nulled.
   */
  private View cancelButtonView;
  private View promotionView;

  /**
   * Uses the window's decor view as the root, so every id is searched across the whole window
   * content.
   */
  public PayWithStaffActivity_ViewBinding(PayWithStaffActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayWithStaffActivity_ViewBinding(final PayWithStaffActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if no view with this id exists under source, so a layout lacking it
    // fails at bind time rather than later.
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
    view =
        Utils.findRequiredView(source, R.id.thePromotionTextView, "field 'thePromotionTextView' and method 'onPromotionTextViewClicked'");
    target.thePromotionTextView = Utils.castView(view,R.id.thePromotionTextView,"field 'thePromotionTextView'",TextView.class);
    promotionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPromotionTextViewClicked();
      }
    });
    target.theSrcPriceTextView = Utils.findRequiredViewAsType(source, R.id.theSrcPriceTextView, "field 'theSrcPriceTextView'", TextView.class);
    target.theShouldPayTextView = Utils.findRequiredViewAsType(source, R.id.theShouldPayTextView, "field 'theShouldPayTextView'", TextView.class);
    target.theTitleImageView = Utils.findRequiredViewAsType(source, R.id.theTitleImageView, "field 'theTitleImageView'", ImageView.class);
    target.thePlsTextView = Utils.findRequiredViewAsType(source, R.id.thePlsTextView, "field 'thePlsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PayWithStaffActivity target = this.target;
    // A second unbind on the same binding ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theCancelButton = null;
    target.theProgressBar = null;
    target.theTitleTextView = null;
    target.theAmtTextView = null;
    target.theShopLogoImageView = null;
    target.thePromotionTextView = null;
    target.theSrcPriceTextView = null;
    target.theShouldPayTextView = null;
    target.theTitleImageView = null;
    target.thePlsTextView = null;

    // Listeners are cleared through the saved views, since the activity fields were already set to
    // null above.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    promotionView.setOnClickListener(null);
    promotionView = null;
  }
}
