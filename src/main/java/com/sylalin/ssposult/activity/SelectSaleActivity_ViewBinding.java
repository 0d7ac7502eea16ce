/*
 * Connects SelectSaleActivity's fields to views in its layout and sends clicks on four views to
 * the activity's handler methods. The constructor looks up each view by id under a root view and
 * stores the typed view in a field of the activity. For each clickable view it also keeps the view
 * in a private field and attaches a debouncing listener that calls into the activity. unbind may
 * run only once, after the constructor; it clears the activity's fields and detaches all four
 * listeners.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SelectSaleActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. unbind sets this to null and later uses that null to detect
   * a second call.
   */
  private SelectSaleActivity target;

  /**
   * Views that received click listeners are kept only so unbind can remove those listeners.
   */
  private View cancelButtonClickedView;

  private View vipInputLayoutClickedView;

  private View saleManInputLayoutClickedView;

  private View defaultItemLayoutClickedView;

  public SelectSaleActivity_ViewBinding(SelectSaleActivity target) {
    // The window's decor view is the search root, so ids resolve anywhere in the activity's
    // content. The content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public SelectSaleActivity_ViewBinding(final SelectSaleActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source, and the description string names
    // the field and method in that error. The view is fetched once and then cast, because it feeds
    // both a field and a click handler.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
    // castView throws if the view is not a Button, so a changed widget type in the layout shows up
    // at bind time.
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    cancelButtonClickedView = view;
    // The debouncing listener drops repeat clicks that arrive before it re-enables itself, so a
    // quick double tap reaches onCancelButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelButtonClicked();
      }
    });
    // Views with no handler are found and type-checked in a single call.
    target.theNavigationLayout = Utils.findRequiredViewAsType(source, R.id.theNavigationLayout, "field 'theNavigationLayout'", RelativeLayout.class);
    target.theDefaultItemTv = Utils.findRequiredViewAsType(source, R.id.theDefaultItemTv, "field 'theDefaultItemTv'", TextView.class);
    target.theTotalQtyTextView = Utils.findRequiredViewAsType(source, R.id.theTotalQtyTextView, "field 'theTotalQtyTextView'", TextView.class);
    target.theTotalAmtTextView = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTextView, "field 'theTotalAmtTextView'", TextView.class);
    target.thePayButton = Utils.findRequiredViewAsType(source, R.id.thePayButton, "field 'thePayButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.theVipInputLayout, "field 'theVipInputLayout' and method 'onTheVipInputLayoutClicked'");
    target.theVipInputLayout = Utils.castView(view, R.id.theVipInputLayout, "field 'theVipInputLayout'", LinearLayout.class);
    vipInputLayoutClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheVipInputLayoutClicked();
      }
    });
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.theSaleManInputLayout, "field 'theSaleManInputLayout' and method 'onTheSaleManInputButtonClicked'");
    target.theSaleManInputLayout = Utils.castView(view, R.id.theSaleManInputLayout, "field 'theSaleManInputLayout'", LinearLayout.class);
    saleManInputLayoutClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheSaleManInputButtonClicked();
      }
    });
    target.theVipNoTextView = Utils.findRequiredViewAsType(source, R.id.theVipNoTextView, "field 'theVipNoTextView'", TextView.class);
    target.theSaleManTextView = Utils.findRequiredViewAsType(source, R.id.theSaleManTextView, "field 'theSaleManTextView'", TextView.class);
    target.theVipInputText = Utils.findRequiredViewAsType(source, R.id.theVipInputText, "field 'theVipInputText'", TextView.class);
    target.theVipLevelImageView = Utils.findRequiredViewAsType(source, R.id.theVipLevelImageView, "field 'theVipLevelImageView'", ImageView.class);
    target.theVipLevelText = Utils.findRequiredViewAsType(source, R.id.theVipLevelText, "field 'theVipLevelText'", TextView.class);
    target.theTotalAmtTv = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTv, "field 'theTotalAmtTv'", TextView.class);
    target.theVipLayout = Utils.findRequiredViewAsType(source, R.id.theVipLayout, "field 'theVipLayout'", LinearLayout.class);
    target.theTitleImageView = Utils.findRequiredViewAsType(source, R.id.theTitleImageView, "field 'theTitleImageView'", ImageView.class);
    // This layout is bound only for its click. The activity gets no field for it, so unbind has no
    // field to clear but still removes its listener.
    view = Utils.findRequiredView(source, R.id.theDefaultItemLayout, "method 'onTheDefaultItemViewClicked'");
    defaultItemLayoutClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheDefaultItemViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectSaleActivity target = this.target;
    // A second unbind fails here instead of working on state that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so the guard above catches any later call even if this one
    // throws partway.
    this.target = null;

    target.theCancelButton = null;
    target.theNavigationLayout = null;
    target.theDefaultItemTv = null;
    target.theTotalQtyTextView = null;
    target.theTotalAmtTextView = null;
    target.thePayButton = null;
    target.theVipInputLayout = null;
    target.theShopLogoImageView = null;
    target.theSaleManInputLayout = null;
    target.theVipNoTextView = null;
    target.theSaleManTextView = null;
    target.theVipInputText = null;
    target.theVipLevelImageView = null;
    target.theVipLevelText = null;
    target.theTotalAmtTv = null;
    target.theVipLayout = null;
    target.theTitleImageView = null;

    // Each anonymous listener holds the activity. Removing the listeners stops the views from
    // keeping the activity reachable.
    cancelButtonClickedView.setOnClickListener(null);
    cancelButtonClickedView = null;
    vipInputLayoutClickedView.setOnClickListener(null);
    vipInputLayoutClickedView = null;
    saleManInputLayoutClickedView.setOnClickListener(null);
    saleManInputLayoutClickedView = null;
    defaultItemLayoutClickedView.setOnClickListener(null);
    defaultItemLayoutClickedView = null;
  }
}
