/*
 * Binds PromotionPreferentialActivity's five view fields from a root view and connects the pay
 * area and the cancel button to gotoPayLayout and onCancelButtonClicked. unbind nulls the fields,
 * removes both listeners, and throws if the binding was already cleared.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class PromotionPreferentialActivity_ViewBinding implements Unbinder {
  private PromotionPreferentialActivity target;

  /**
   * References to the two clickable views, kept so unbind can remove their listeners after the
   * activity fields are nulled.
   */
  private View goToPayView;
  private View cancelButtonView;

  public PromotionPreferentialActivity_ViewBinding(PromotionPreferentialActivity target) {
    // The decor view is the search root, so ids are looked up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public PromotionPreferentialActivity_ViewBinding(final PromotionPreferentialActivity target, View source) {
    this.target = target;

    View view;
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.thePromotionGoods = Utils.findRequiredViewAsType(source, R.id.thePromotionGoods, "field 'thePromotionGoods'", GridView.class);
    // Throws when the layout has no view with this id; the message names both the field and the
    // method bound to it.
    view = Utils.findRequiredView(source, R.id.theGotoPay, "field 'theGotoPay' and method 'gotoPayLayout'");
    target.theGotoPay = Utils.castView(view, R.id.theGotoPay, "field 'theGotoPay'", LinearLayout.class);
    goToPayView = view;
    // The debouncing listener filters rapid repeat clicks before forwarding to gotoPayLayout,
    // which also applies its own isFastClick guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.gotoPayLayout();
      }
    });
    target.theNavigationTitleTextView = Utils.findRequiredViewAsType(source, R.id.theNavigationTitleTextView, "field 'theNavigationTitleTextView'", TextView.class);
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
  }

  @Override
  public void unbind() {
    PromotionPreferentialActivity target = this.target;
    // Guards against a second unbind, which would find target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theShopLogoImageView = null;
    target.thePromotionGoods = null;
    target.theGotoPay = null;
    target.theNavigationTitleTextView = null;
    target.theCancelButton = null;

    goToPayView.setOnClickListener(null);
    goToPayView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
