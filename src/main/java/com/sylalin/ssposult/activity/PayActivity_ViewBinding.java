/*
 * Looks up PayActivity's total, promotion, logo, pay-flow list and cancel views by resource id,
 * assigns them to the activity's fields, and hooks the promotion text and cancel button to the
 * activity's click methods. The binding keeps the activity and the two clickable views until
 * unbind() releases them. unbind() can run only once.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

/**
 * Binds PayActivity's view fields and its two click handlers, cancel and the promotion text, and
 * releases them in unbind().
 */
public class PayActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first in unbind(), so a second unbind() finds null and
   * throws instead of clearing twice.
   */
  private PayActivity target;

  /**
   * Held only so unbind() can detach its listener after the activity's own field has been nulled.
   */
  private View promotionTextView;

  private View cancelButtonView;

  public PayActivity_ViewBinding(PayActivity target) {
    // Searching the window's decor view means setContentView must already have run, or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    target.theTotalAmtTextView = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTextView, "field 'theTotalAmtTextView'", TextView.class);
    // The description names both the field and the handler, so a missing view's error says which
    // binding needed it.
    view = Utils.findRequiredView(source, R.id.thePromotionTextView, "field 'thePromotionTextView' and method 'onPromotionTextViewClicked'");
    target.thePromotionTextView = Utils.castView(view, R.id.thePromotionTextView, "field 'thePromotionTextView'", TextView.class);
    promotionTextView = view;
    // The debounced listener ignores a repeated tap that arrives before the first one is handled,
    // so the handler is not called twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPromotionTextViewClicked();
      }
    });
    target.theLogoImageView = Utils.findRequiredViewAsType(source, R.id.theLogoImageView, "field 'theLogoImageView'", ImageView.class);
    target.thePayFlowListView = Utils.findRequiredViewAsType(source, R.id.thePayFlowListView, "field 'thePayFlowListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    // Calling unbind() twice is treated as a caller error and fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theTotalAmtTextView = null;
    target.thePromotionTextView = null;
    target.theLogoImageView = null;
    target.thePayFlowListView = null;
    target.theCancelButton = null;

    // The listeners are detached before the references are dropped, so the views no longer call
    // back into the released activity.
    promotionTextView.setOnClickListener(null);
    promotionTextView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
