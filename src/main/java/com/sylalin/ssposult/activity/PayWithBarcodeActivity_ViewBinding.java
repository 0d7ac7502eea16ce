/*
 * Binds ten views of PayWithBarcodeActivity to its fields: prompt text, progress bar, cancel
 * button, title image and text, shop logo, amount labels, original price and promotion text. Two
 * of them get debounced click listeners, cancel and the promotion text, which forward to the
 * activity's handlers. The binding keeps the activity and those two views until unbind(), which
 * nulls every bound field in the same order and then detaches both listeners. unbind() may run
 * only once.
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

/**
 * Binds PayWithBarcodeActivity's view fields and its two click handlers, the promotion text and
 * the cancel button, and releases them in unbind().
 */
public class PayWithBarcodeActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind(), which lets a second unbind() detect this and throw.
   */
  private PayWithBarcodeActivity target;

  /**
   * Needed only so unbind() can remove its listener; promotionTextView is kept for the same
   * reason.
   */
  private View cancelButtonView;

  private View promotionTextView;

  public PayWithBarcodeActivity_ViewBinding(PayWithBarcodeActivity target) {
    // This constructor searches the window's decor view, so it works only after the layout has
    // been set.
    this(target, target.getWindow().getDecorView());
  }

  public PayWithBarcodeActivity_ViewBinding(final PayWithBarcodeActivity target, View source) {
    this.target = target;

    View view;
    target.thePlsTextView = Utils.findRequiredViewAsType(source, R.id.thePlsTextView, "field 'thePlsTextView'", TextView.class);
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    // The cancel view is bound both as a field and as a click source. If it is missing, the error
    // text names both uses.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    cancelButtonView = view;
    // The debounced listener keeps a fast double tap from calling onCancelButtonClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
    target.theTitleImageView = Utils.findRequiredViewAsType(source, R.id.theTitleImageView, "field 'theTitleImageView'", ImageView.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.theShouldPayTextView = Utils.findRequiredViewAsType(source, R.id.theShouldPayTextView, "field 'theShouldPayTextView'", TextView.class);
    target.theAmtTextView = Utils.findRequiredViewAsType(source, R.id.theAmtTextView, "field 'theAmtTextView'", TextView.class);
    target.theSrcPriceTextView = Utils.findRequiredViewAsType(source, R.id.theSrcPriceTextView, "field 'theSrcPriceTextView'", TextView.class);
    // The promotion text is a clickable TextView, not a button. It is still looked up as a
    // required view, so the layout must contain it.
    view = Utils.findRequiredView(source, R.id.thePromotionTextView, "field 'thePromotionTextView' and method 'onPromotionTextViewClicked'");
    target.thePromotionTextView = Utils.castView(view, R.id.thePromotionTextView, "field 'thePromotionTextView'", TextView.class);
    promotionTextView = view;
    // Taps on the promotion text go to onPromotionTextViewClicked with the same debouncing as the
    // cancel button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPromotionTextViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PayWithBarcodeActivity target = this.target;
    // Unbinding twice is treated as an error and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the activity holds no views after unbind().
    target.thePlsTextView = null;
    target.theProgressBar = null;
    target.theCancelButton = null;
    target.theTitleImageView = null;
    target.theTitleTextView = null;
    target.theShopLogoImageView = null;
    target.theShouldPayTextView = null;
    target.theAmtTextView = null;
    target.theSrcPriceTextView = null;
    target.thePromotionTextView = null;

    // Each listener is removed before its reference is dropped, so the views stop calling back
    // into the activity.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    promotionTextView.setOnClickListener(null);
    promotionTextView = null;
  }
}
