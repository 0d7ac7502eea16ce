/*
 * Connects the payment-method screen's views to fields on a SelectPayWayActivity and sends clicks
 * on ten of them to the matching handler methods. The constructor resolves each required id under
 * a root view, checks its type, assigns it to the activity and, for clickable views, also keeps
 * the view and installs a debouncing listener. unbind clears all the activity fields first and
 * then removes each listener through the stored views. unbind can run only once, because it throws
 * if the bindings were already released.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SelectPayWayActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; a null value here means the bindings were already
   * released.
   */
  private SelectPayWayActivity target;

  /**
   * One stored reference for each view with a listener, so that unbind can still reach these views
   * after it has nulled the activity's fields.
   */
  private View cancelButtonView;

  private View scanCodeLayoutView;

  private View cCbLayoutView;

  private View aliFaceLayoutView;

  private View wxFaceLayoutView;

  private View saveCardLayoutView;

  private View promotionTextView;

  private View giftLayoutView;

  private View quotaLayoutView;

  private View alreadyPayAmtView;

  /**
   * Searches from the window's decor view, so this must run after the activity's content view
   * exists, or the first lookup, theCancelButton, throws.
   */
  public SelectPayWayActivity_ViewBinding(SelectPayWayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run under source; a missing or mistyped view throws, and the message text identifies
   * the field and handler that could not be bound.
   */
  public SelectPayWayActivity_ViewBinding(final SelectPayWayActivity target, View source) {
    this.target = target;

    View view;
    // Clickable views go through a separate find and cast rather than the combined helper, because
    // the untyped view must also be kept for unbind.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancel'");
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    cancelButtonView = view;
    // Repeated clicks that land before the debouncer re-enables itself on the main thread are
    // ignored, so onCancel is not called twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.theScanCodeLayout, "field 'theScanCodeLayout' and method 'onScanCodePayClick'");
    target.theScanCodeLayout = Utils.castView(view, R.id.theScanCodeLayout, "field 'theScanCodeLayout'", LinearLayout.class);
    scanCodeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanCodePayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.theCCbLayout, "field 'theCCbLayout' and method 'ontheCCbPayClick'");
    target.theCCbLayout = Utils.castView(view, R.id.theCCbLayout, "field 'theCCbLayout'", LinearLayout.class);
    cCbLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ontheCCbPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.theAliFaceLayout, "field 'theAliFaceLayout' and method 'onAliFacePayClick'");
    target.theAliFaceLayout = Utils.castView(view, R.id.theAliFaceLayout, "field 'theAliFaceLayout'", LinearLayout.class);
    aliFaceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAliFacePayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.theWxFaceLayout, "field 'theWxFaceLayout' and method 'onWxFacePayClick'");
    target.theWxFaceLayout = Utils.castView(view, R.id.theWxFaceLayout, "field 'theWxFaceLayout'", LinearLayout.class);
    wxFaceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWxFacePayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.theSaveCardLayout, "field 'theSaveCardLayout' and method 'onSaveCardPayClick'");
    target.theSaveCardLayout = Utils.castView(view, R.id.theSaveCardLayout, "field 'theSaveCardLayout'", LinearLayout.class);
    saveCardLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveCardPayClick();
      }
    });
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.theAmtTextView = Utils.findRequiredViewAsType(source, R.id.theAmtTextView, "field 'theAmtTextView'", TextView.class);
    // This is a TextView that is also clickable, so it is stored and given a listener just like
    // the layout containers.
    view = Utils.findRequiredView(source, R.id.thePromotionTextView, "field 'thePromotionTextView' and method 'onShowPromotion'");
    target.thePromotionTextView = Utils.castView(view, R.id.thePromotionTextView, "field 'thePromotionTextView'", TextView.class);
    promotionTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPromotion();
      }
    });
    // Views bound only as fields are found and cast in a single call and get no stored reference,
    // because they have no listener to remove later.
    target.theSrcPriceTextView = Utils.findRequiredViewAsType(source, R.id.theSrcPriceTextView, "field 'theSrcPriceTextView'", TextView.class);
    target.theShouldPayTextView = Utils.findRequiredViewAsType(source, R.id.theShouldPayTextView, "field 'theShouldPayTextView'", TextView.class);
    target.theGiftAmtTextView = Utils.findRequiredViewAsType(source, R.id.theGiftAmtTextView, "field 'theGiftAmtTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theGiftLayout, "field 'theGiftLayout' and method 'onGiftPay'");
    target.theGiftLayout = Utils.castView(view, R.id.theGiftLayout, "field 'theGiftLayout'", LinearLayout.class);
    giftLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGiftPay();
      }
    });
    target.theMoreWayLayout = Utils.findRequiredViewAsType(source, R.id.theMoreWayLayout, "field 'theMoreWayLayout'", LinearLayout.class);
    // The quota layout is both assigned to the activity and wired to quotaPay.
    view = Utils.findRequiredView(source, R.id.theQuotaLayout, "field 'theQuotaLayout' and method 'quotaPay'");
    target.theQuotaLayout = Utils.castView(view, R.id.theQuotaLayout, "field 'theQuotaLayout'", LinearLayout.class);
    quotaLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quotaPay();
      }
    });
    target.yhcName = Utils.findRequiredViewAsType(source, R.id.yhcName, "field 'yhcName'", TextView.class);
    target.theGiftLTv = Utils.findRequiredViewAsType(source, R.id.theGiftLTv, "field 'theGiftLTv'", TextView.class);
    // The already-paid amount text is clickable as well and forwards to onTheAlreadyPayAmtClick.
    view = Utils.findRequiredView(source, R.id.theAlreadyPayAmtTextView, "field 'theAlreadyPayAmtTextView' and method 'onTheAlreadyPayAmtClick'");
    target.theAlreadyPayAmtTextView = Utils.castView(view, R.id.theAlreadyPayAmtTextView, "field 'theAlreadyPayAmtTextView'", TextView.class);
    alreadyPayAmtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheAlreadyPayAmtClick();
      }
    });
    target.theTitleImageView = Utils.findRequiredViewAsType(source, R.id.theTitleImageView, "field 'theTitleImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the clearing below still
    // reaches the activity while any later call fails with IllegalStateException.
    SelectPayWayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All nineteen view fields are cleared so that the activity holds no view references after
    // unbinding.
    target.theCancelButton = null;
    target.theScanCodeLayout = null;
    target.theCCbLayout = null;
    target.theAliFaceLayout = null;
    target.theWxFaceLayout = null;
    target.theSaveCardLayout = null;
    target.theShopLogoImageView = null;
    target.theAmtTextView = null;
    target.thePromotionTextView = null;
    target.theSrcPriceTextView = null;
    target.theShouldPayTextView = null;
    target.theGiftAmtTextView = null;
    target.theGiftLayout = null;
    target.theMoreWayLayout = null;
    target.theQuotaLayout = null;
    target.yhcName = null;
    target.theGiftLTv = null;
    target.theAlreadyPayAmtTextView = null;
    target.theTitleImageView = null;

    // Listeners are removed through the stored views rather than the activity fields, which are
    // already null by this point; each removal also drops the anonymous listener that holds the
    // activity.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    scanCodeLayoutView.setOnClickListener(null);
    scanCodeLayoutView = null;
    cCbLayoutView.setOnClickListener(null);
    cCbLayoutView = null;
    aliFaceLayoutView.setOnClickListener(null);
    aliFaceLayoutView = null;
    wxFaceLayoutView.setOnClickListener(null);
    wxFaceLayoutView = null;
    saveCardLayoutView.setOnClickListener(null);
    saveCardLayoutView = null;
    promotionTextView.setOnClickListener(null);
    promotionTextView = null;
    giftLayoutView.setOnClickListener(null);
    giftLayoutView = null;
    quotaLayoutView.setOnClickListener(null);
    quotaLayoutView = null;
    alreadyPayAmtView.setOnClickListener(null);
    alreadyPayAmtView = null;
  }
}
