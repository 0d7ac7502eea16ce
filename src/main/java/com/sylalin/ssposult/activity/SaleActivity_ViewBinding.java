/*
 * Binds the sale screen's layout views to fields on a SaleActivity and routes clicks on seven of
 * those views to the activity's handler methods, using ButterKnife's Utils helpers. The
 * constructor looks up each required id under a root view, checks its type, stores it on the
 * activity and attaches a debouncing click listener where a handler is bound. Each view that gets
 * a listener is also kept in this object, so that unbind can later detach the listener. unbind
 * reverses the work: it clears every activity field and listener, and it may be called only once.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SaleActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views; unbind sets it to null, and that null value is what
   * marks the bindings as already released.
   */
  private SaleActivity target;

  /**
   * Views that carry click listeners are kept here apart from the activity's fields, because
   * unbind clears those fields before it detaches listeners, and theMoreRelativeLayout has no
   * activity field at all.
   */
  private View cancelButtonView;

  private View codeInputLayoutView;

  private View defaultItemLayoutView;

  private View payButtonView;

  private View vipInputLayoutView;

  private View saleManInputLayoutView;

  private View moreRelativeLayoutView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set; otherwise every required lookup fails and throws.
   */
  public SaleActivity_ViewBinding(SaleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds under an arbitrary root view; each lookup throws if its id is absent or has the wrong
   * type, and the quoted description names the field or method, so the error shows which binding
   * broke.
   */
  public SaleActivity_ViewBinding(final SaleActivity target, View source) {
    this.target = target;

    View view;
    // Views that are both a field and a click target follow four steps: find the view, cast-check
    // it into the field, keep the raw view for unbind, then attach the listener.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    cancelButtonView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been released on the main thread, so a quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
    // Views that are bound only as fields use the combined find-and-cast helper, and nothing here
    // needs to remember them for unbind.
    target.theNavigationLayout = Utils.findRequiredViewAsType(source, R.id.theNavigationLayout, "field 'theNavigationLayout'", RelativeLayout.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theSaleFlowListView = Utils.findRequiredViewAsType(source, R.id.theSaleFlowListView, "field 'theSaleFlowListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.theCodeInputLayout, "field 'theCodeInputLayout' and method 'onTheCodeInputViewClicked'");
    target.theCodeInputLayout = Utils.castView(view, R.id.theCodeInputLayout, "field 'theCodeInputLayout'", LinearLayout.class);
    codeInputLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCodeInputViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theDefaultItemLayout, "field 'theDefaultItemLayout' and method 'onTheDefaultItemViewClicked'");
    target.theDefaultItemLayout = Utils.castView(view, R.id.theDefaultItemLayout, "field 'theDefaultItemLayout'", LinearLayout.class);
    defaultItemLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheDefaultItemViewClicked();
      }
    });
    // Finding these views in this order has no effect on behaviour, because each one is located by
    // its own id under source.
    target.theDefaultItemTv = Utils.findRequiredViewAsType(source, R.id.theDefaultItemTv, "field 'theDefaultItemTv'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.theTotalQtyTextView = Utils.findRequiredViewAsType(source, R.id.theTotalQtyTextView, "field 'theTotalQtyTextView'", TextView.class);
    target.theTotalAmtTextView = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTextView, "field 'theTotalAmtTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.thePayButton, "field 'thePayButton' and method 'onThePayButtonClicked'");
    target.thePayButton = Utils.castView(view, R.id.thePayButton, "field 'thePayButton'", Button.class);
    payButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThePayButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theVipInputLayout, "field 'theVipInputLayout' and method 'onTheVipInputLayoutClicked'");
    target.theVipInputLayout = Utils.castView(view, R.id.theVipInputLayout, "field 'theVipInputLayout'", LinearLayout.class);
    vipInputLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheVipInputLayoutClicked();
      }
    });
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.theSaleManInputLayout, "field 'theSaleManInputLayout' and method 'onTheSaleManInputButtonClicked'");
    target.theSaleManInputLayout = Utils.castView(view, R.id.theSaleManInputLayout, "field 'theSaleManInputLayout'", LinearLayout.class);
    saleManInputLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheSaleManInputButtonClicked();
      }
    });
    target.theDemoGifImageView = Utils.findRequiredViewAsType(source, R.id.theDemoGifImageView, "field 'theDemoGifImageView'", ImageView.class);
    target.thePlsScanTextView = Utils.findRequiredViewAsType(source, R.id.thePlsScanTextView, "field 'thePlsScanTextView'", TextView.class);
    target.theVipNoTextView = Utils.findRequiredViewAsType(source, R.id.theVipNoTextView, "field 'theVipNoTextView'", TextView.class);
    target.theSaleManTextView = Utils.findRequiredViewAsType(source, R.id.theSaleManTextView, "field 'theSaleManTextView'", TextView.class);
    target.theVipInputText = Utils.findRequiredViewAsType(source, R.id.theVipInputText, "field 'theVipInputText'", TextView.class);
    target.theVipLevelImageView = Utils.findRequiredViewAsType(source, R.id.theVipLevelImageView, "field 'theVipLevelImageView'", ImageView.class);
    target.theVipLevelText = Utils.findRequiredViewAsType(source, R.id.theVipLevelText, "field 'theVipLevelText'", TextView.class);
    target.theTotalAmtTv = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTv, "field 'theTotalAmtTv'", TextView.class);
    target.theVipLayout = Utils.findRequiredViewAsType(source, R.id.theVipLayout, "field 'theVipLayout'", LinearLayout.class);
    target.theListLl = Utils.findRequiredViewAsType(source, R.id.theListLl, "field 'theListLl'", LinearLayout.class);
    target.theNoListLl = Utils.findRequiredViewAsType(source, R.id.theNoListLl, "field 'theNoListLl'", LinearLayout.class);
    target.theNoListImage = Utils.findRequiredViewAsType(source, R.id.theNoListImage, "field 'theNoListImage'", ImageView.class);
    target.theRelaItemRecycleView = Utils.findRequiredViewAsType(source, R.id.theRelaItemRecycleView, "field 'theRelaItemRecycleView'", RecyclerView.class);
    target.theRelaItemRl = Utils.findRequiredViewAsType(source, R.id.theRelaItemRl, "field 'theRelaItemRl'", RelativeLayout.class);
    target.theTitleImageView = Utils.findRequiredViewAsType(source, R.id.theTitleImageView, "field 'theTitleImageView'", ImageView.class);
    target.theErrorMassage = Utils.findRequiredViewAsType(source, R.id.theErrorMassage, "field 'theErrorMassage'", TextView.class);
    // This view is bound only to a click handler, so no activity field is set, and
    // moreRelativeLayoutView is its only reference.
    view = Utils.findRequiredView(source, R.id.theMoreRelativeLayout, "method 'ontheMoreRelativeLayoutClicked'");
    moreRelativeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ontheMoreRelativeLayoutClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local and then nulled at once, so a second call to unbind fails the
    // null check and throws instead of clearing everything twice.
    SaleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each activity field drops its reference to the view hierarchy; after this, the
    // activity must not touch these fields.
    target.theCancelButton = null;
    target.theNavigationLayout = null;
    target.theMessageTextView = null;
    target.theSaleFlowListView = null;
    target.theCodeInputLayout = null;
    target.theDefaultItemLayout = null;
    target.theDefaultItemTv = null;
    target.iv_right = null;
    target.theTotalQtyTextView = null;
    target.theTotalAmtTextView = null;
    target.thePayButton = null;
    target.theVipInputLayout = null;
    target.theShopLogoImageView = null;
    target.theSaleManInputLayout = null;
    target.theDemoGifImageView = null;
    target.thePlsScanTextView = null;
    target.theVipNoTextView = null;
    target.theSaleManTextView = null;
    target.theVipInputText = null;
    target.theVipLevelImageView = null;
    target.theVipLevelText = null;
    target.theTotalAmtTv = null;
    target.theVipLayout = null;
    target.theListLl = null;
    target.theNoListLl = null;
    target.theNoListImage = null;
    target.theRelaItemRecycleView = null;
    target.theRelaItemRl = null;
    target.theTitleImageView = null;
    target.theErrorMassage = null;

    // Each listener is an anonymous class that captures the activity, so it is detached from its
    // view before the stored reference is dropped; for example, without this, a click on
    // theMoreRelativeLayout would still call ontheMoreRelativeLayoutClicked.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    codeInputLayoutView.setOnClickListener(null);
    codeInputLayoutView = null;
    defaultItemLayoutView.setOnClickListener(null);
    defaultItemLayoutView = null;
    payButtonView.setOnClickListener(null);
    payButtonView = null;
    vipInputLayoutView.setOnClickListener(null);
    vipInputLayoutView = null;
    saleManInputLayoutView.setOnClickListener(null);
    saleManInputLayoutView = null;
    moreRelativeLayoutView.setOnClickListener(null);
    moreRelativeLayoutView = null;
  }
}
