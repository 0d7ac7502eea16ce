/*
 * Attaches HqLqActivity's nine view fields to its layout. Clicks on the go-to-pay layout go to
 * gotoPayLayout and clicks on the cancel button go to onCancelButtonClicked; unbind reverses both.
 * Both clickable views are also kept in fields here, so their listeners can be removed after the
 * activity's fields are nulled.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class HqLqActivity_ViewBinding implements Unbinder {
  private HqLqActivity target;

  /**
   * Click-wired views held for unbind. Each is set once in the constructor and cleared only in
   * unbind.
   */
  private View gotoPayView;

  private View cancelButtonView;

  public HqLqActivity_ViewBinding(HqLqActivity target) {
    // The root is the decor view, so setContentView must already have run on the activity.
    this(target, target.getWindow().getDecorView());
  }

  public HqLqActivity_ViewBinding(final HqLqActivity target, View source) {
    this.target = target;

    View view;
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.thePromotionGoods = Utils.findRequiredViewAsType(source, R.id.thePromotionGoods, "field 'thePromotionGoods'", RecyclerView.class);
    // Found as a plain View first, so the same instance receives both the typed field through
    // castView and the click listener. castView throws if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.theGotoPay, "field 'theGotoPay' and method 'gotoPayLayout'");
    target.theGotoPay = Utils.castView(view, R.id.theGotoPay, "field 'theGotoPay'", LinearLayout.class);
    gotoPayView = view;
    // ButterKnife's debouncing listener ignores clicks that follow an accepted one until the main
    // thread has run its re-enable post. This adds to the activity's own LimitClickUtil check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoPayLayout();
      }
    });
    target.theNavigationTitleTextView = Utils.findRequiredViewAsType(source, R.id.theNavigationTitleTextView, "field 'theNavigationTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
    target.theVipNoTextView = Utils.findRequiredViewAsType(source, R.id.theVipNoTextView, "field 'theVipNoTextView'", TextView.class);
    target.theVipLevelImageView = Utils.findRequiredViewAsType(source, R.id.theVipLevelImageView, "field 'theVipLevelImageView'", ImageView.class);
    target.theVipLevelText = Utils.findRequiredViewAsType(source, R.id.theVipLevelText, "field 'theVipLevelText'", TextView.class);
    target.theVipPointTextView = Utils.findRequiredViewAsType(source, R.id.theVipPointTextView, "field 'theVipPointTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    HqLqActivity target = this.target;
    // Throws if unbind runs twice. target is nulled before the fields are cleared, so the check
    // holds on a repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theShopLogoImageView = null;
    target.thePromotionGoods = null;
    target.theGotoPay = null;
    target.theNavigationTitleTextView = null;
    target.theCancelButton = null;
    target.theVipNoTextView = null;
    target.theVipLevelImageView = null;
    target.theVipLevelText = null;
    target.theVipPointTextView = null;

    // Listeners are removed through the views kept here, because the activity's own fields were
    // already set to null above.
    gotoPayView.setOnClickListener(null);
    gotoPayView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
