/*
 * Connects SelectScanSaleActivity's fields to views in its layout and sends clicks on seven views
 * to the activity's handler methods. The constructor resolves each id under a root view and stores
 * the typed views, including two RecyclerViews, in the activity. For each clickable view it keeps
 * the view privately and attaches a debouncing listener that calls into the activity. Two separate
 * text views both lead to onTheVipInputLayoutClicked. unbind is valid once after construction; it
 * clears the activity's fields and detaches the seven listeners.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SelectScanSaleActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is nulled by unbind, which treats a null here as a repeated call.
   */
  private SelectScanSaleActivity target;

  /**
   * Each stored view below exists only so unbind can later detach the listener set on it.
   */
  private View cancelButtonClickedView;

  private View payButtonClickedView;

  private View saleManInputLayoutClickedView;

  private View vipInputTextClickedView;

  private View vipInputText1ClickedView;

  private View codeInputLayoutClickedView;

  private View defaultItemLayoutClickedView;

  public SelectScanSaleActivity_ViewBinding(SelectScanSaleActivity target) {
    // Uses the decor view as the lookup root, so the activity's content view has to be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SelectScanSaleActivity_ViewBinding(final SelectScanSaleActivity target, View source) {
    this.target = target;

    View view;
    // Throws with this description if the layout lacks the id. The single lookup serves both the
    // field and the click handler.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
    // The cancel control is cast only to TextView here, so any TextView subclass in the layout
    // passes, a Button included.
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", TextView.class);
    cancelButtonClickedView = view;
    // Repeat clicks that arrive before the debouncing listener re-enables itself are dropped, so a
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelButtonClicked();
      }
    });
    target.theTotalQtyTextView = Utils.findRequiredViewAsType(source, R.id.theTotalQtyTextView, "field 'theTotalQtyTextView'", TextView.class);
    target.theTotalAmtTextView = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTextView, "field 'theTotalAmtTextView'", TextView.class);
    // The pay button is bound both as a field and for onThePayButtonClicked, so it needs a stored
    // view for unbind.
    view = Utils.findRequiredView(source, R.id.thePayButton, "field 'thePayButton' and method 'onThePayButtonClicked'");
    target.thePayButton = Utils.castView(view, R.id.thePayButton, "field 'thePayButton'", Button.class);
    payButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThePayButtonClicked();
      }
    });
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
    view = Utils.findRequiredView(source, R.id.theVipInputText, "field 'theVipInputText' and method 'onTheVipInputLayoutClicked'");
    target.theVipInputText = Utils.castView(view, R.id.theVipInputText, "field 'theVipInputText'", TextView.class);
    vipInputTextClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheVipInputLayoutClicked();
      }
    });
    // A second entry point to the same handler as theVipInputText. It has its own stored view so
    // unbind can detach each listener separately.
    view = Utils.findRequiredView(source, R.id.theVipInputText1, "field 'theVipInputText1' and method 'onTheVipInputLayoutClicked'");
    target.theVipInputText1 = Utils.castView(view, R.id.theVipInputText1, "field 'theVipInputText1'", TextView.class);
    vipInputText1ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheVipInputLayoutClicked();
      }
    });
    target.theVipLevelText = Utils.findRequiredViewAsType(source, R.id.theVipLevelText, "field 'theVipLevelText'", TextView.class);
    target.theTotalAmtTv = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTv, "field 'theTotalAmtTv'", TextView.class);
    target.theDefaultItemTv = Utils.findRequiredViewAsType(source, R.id.theDefaultItemTv, "field 'theDefaultItemTv'", TextView.class);
    target.theSaleFlowListView = Utils.findRequiredViewAsType(source, R.id.theSaleFlowListView, "field 'theSaleFlowListView'", RecyclerView.class);
    // Lookup goes by the id top_cls_list; the field name mTopClsList is not used for the lookup.
    target.mTopClsList = Utils.findRequiredViewAsType(source, R.id.top_cls_list, "field 'mTopClsList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.theCodeInputLayout, "field 'theCodeInputLayout' and method 'onTheCodeInputViewClicked'");
    target.theCodeInputLayout = Utils.castView(view, R.id.theCodeInputLayout, "field 'theCodeInputLayout'", LinearLayout.class);
    codeInputLayoutClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheCodeInputViewClicked();
      }
    });
    // Bound for its click only; the activity has no field for this layout, though unbind still
    // detaches its listener.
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
    SelectScanSaleActivity target = this.target;
    // A second unbind call fails here instead of dereferencing cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the clean-up below, so the guard rejects any later call.
    this.target = null;

    target.theCancelButton = null;
    target.theTotalQtyTextView = null;
    target.theTotalAmtTextView = null;
    target.thePayButton = null;
    target.theSaleManInputLayout = null;
    target.theVipNoTextView = null;
    target.theSaleManTextView = null;
    target.theVipInputText = null;
    target.theVipInputText1 = null;
    target.theVipLevelText = null;
    target.theTotalAmtTv = null;
    target.theDefaultItemTv = null;
    target.theSaleFlowListView = null;
    target.mTopClsList = null;
    target.theCodeInputLayout = null;

    // Each listener holds the activity. Detaching them keeps the views from keeping the activity
    // reachable.
    cancelButtonClickedView.setOnClickListener(null);
    cancelButtonClickedView = null;
    payButtonClickedView.setOnClickListener(null);
    payButtonClickedView = null;
    saleManInputLayoutClickedView.setOnClickListener(null);
    saleManInputLayoutClickedView = null;
    vipInputTextClickedView.setOnClickListener(null);
    vipInputTextClickedView = null;
    vipInputText1ClickedView.setOnClickListener(null);
    vipInputText1ClickedView = null;
    codeInputLayoutClickedView.setOnClickListener(null);
    codeInputLayoutClickedView = null;
    defaultItemLayoutClickedView.setOnClickListener(null);
    defaultItemLayoutClickedView = null;
  }
}
