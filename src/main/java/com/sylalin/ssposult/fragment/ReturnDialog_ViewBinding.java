/*
 * Binds the return dialog's views to the ReturnDialog fields and connects five click handlers:
 * delete, partial return, full return, search and cancel. Each view is found by id in the inflated
 * layout and cast to its field's type; a missing view or a wrong type throws during construction.
 * Clicks go through DebouncingOnClickListener, so a second click is ignored until a re-enable
 * posted to the main thread has run. unbind nulls every bound field and removes every listener,
 * and a second call throws.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class ReturnDialog_ViewBinding implements Unbinder {
  private ReturnDialog target;

  /**
   * One reference for each view that has a click listener, kept only so that unbind can detach it.
   */
  private View theImageViewDeleteView;
  private View theButtonReturnPartView;
  private View theButtonReturnAllView;
  private View theSearchTextViewView;
  private View theImageViewCancelView;

  public ReturnDialog_ViewBinding(ReturnDialog target, View source) {
    this.target = target;

    // The input field is bound as a field only, with no click handler.
    target.theInputEditView = Utils.findRequiredViewAsType(source, R.id.theInputEditView, "field 'theInputEditView'", EditText.class);
    View view;
    // The lookup message names both the field and the handler, so a missing view reports both
    // roles.
    view = Utils.findRequiredView(source, R.id.theImageViewDelete, "field 'theImageViewDelete' and method 'onDeleteImageViewClicked'");
    target.theImageViewDelete = Utils.castView(view, R.id.theImageViewDelete, "field 'theImageViewDelete'", ImageView.class);
    theImageViewDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteImageViewClicked();
      }
    });
    // Plain field bindings for the pay type, sale flow list, totals, empty and non-empty layouts,
    // progress bar and message text, none of which has a click handler.
    target.thePayTypeTv = Utils.findRequiredViewAsType(source, R.id.thePayTypeTv, "field 'thePayTypeTv'", TextView.class);
    target.thePayTypeTextView = Utils.findRequiredViewAsType(source, R.id.thePayTypeTextView, "field 'thePayTypeTextView'", TextView.class);
    target.theSaleFlowListView = Utils.findRequiredViewAsType(source, R.id.theSaleFlowListView, "field 'theSaleFlowListView'", RecyclerView.class);
    target.theTotalCountTv = Utils.findRequiredViewAsType(source, R.id.theTotalCountTv, "field 'theTotalCountTv'", TextView.class);
    target.theTotalPriceTv = Utils.findRequiredViewAsType(source, R.id.theTotalPriceTv, "field 'theTotalPriceTv'", TextView.class);
    target.theReturnCountTv = Utils.findRequiredViewAsType(source, R.id.theReturnCountTv, "field 'theReturnCountTv'", TextView.class);
    target.theReturnPriceTv = Utils.findRequiredViewAsType(source, R.id.theReturnPriceTv, "field 'theReturnPriceTv'", TextView.class);
    target.theNotEmptyLayout = Utils.findRequiredViewAsType(source, R.id.theNotEmptyLayout, "field 'theNotEmptyLayout'", LinearLayout.class);
    target.theEmptyLayout = Utils.findRequiredViewAsType(source, R.id.theEmptyLayout, "field 'theEmptyLayout'", LinearLayout.class);
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    // Partial and full return are two separate buttons, each bound as a field and wired to its own
    // handler, onReutrnPartButtonClicked or onReutrnAllButtonClicked.
    view = Utils.findRequiredView(source, R.id.theButtonReturnPart, "field 'theButtonReturnPart' and method 'onReutrnPartButtonClicked'");
    target.theButtonReturnPart = Utils.castView(view, R.id.theButtonReturnPart, "field 'theButtonReturnPart'", Button.class);
    theButtonReturnPartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReutrnPartButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theButtonReturnAll, "field 'theButtonReturnAll' and method 'onReutrnAllButtonClicked'");
    target.theButtonReturnAll = Utils.castView(view, R.id.theButtonReturnAll, "field 'theButtonReturnAll'", Button.class);
    theButtonReturnAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReutrnAllButtonClicked();
      }
    });
    // The memo field, title and tip are bound as fields only.
    target.theMemoEditText = Utils.findRequiredViewAsType(source, R.id.theMemoEditText, "field 'theMemoEditText'", EditText.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theTipTextView = Utils.findRequiredViewAsType(source, R.id.theTipTextView, "field 'theTipTextView'", TextView.class);
    // A TextView serves as the search trigger; it is both a field and a click source.
    view = Utils.findRequiredView(source, R.id.theSearchTextView, "field 'theSearchTextView' and method 'onTextViewSearchClicked'");
    target.theSearchTextView = Utils.castView(view, R.id.theSearchTextView, "field 'theSearchTextView'", TextView.class);
    theSearchTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextViewSearchClicked();
      }
    });
    // The cancel image has only a click handler and no field on ReturnDialog, so unbind removes
    // its listener but has no field to null.
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "method 'onCancelImageViewClicked'");
    theImageViewCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ReturnDialog target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field bound in the constructor is nulled so that ReturnDialog does not hold views from
    // a destroyed layout.
    target.theInputEditView = null;
    target.theImageViewDelete = null;
    target.thePayTypeTv = null;
    target.thePayTypeTextView = null;
    target.theSaleFlowListView = null;
    target.theTotalCountTv = null;
    target.theTotalPriceTv = null;
    target.theReturnCountTv = null;
    target.theReturnPriceTv = null;
    target.theNotEmptyLayout = null;
    target.theEmptyLayout = null;
    target.theProgressBar = null;
    target.theMessageTextView = null;
    target.theButtonReturnPart = null;
    target.theButtonReturnAll = null;
    target.theMemoEditText = null;
    target.theTitleTextView = null;
    target.theTipTextView = null;
    target.theSearchTextView = null;

    // Listeners are removed from all five click views, including cancel, and the local references
    // are dropped.
    theImageViewDeleteView.setOnClickListener(null);
    theImageViewDeleteView = null;
    theButtonReturnPartView.setOnClickListener(null);
    theButtonReturnPartView = null;
    theButtonReturnAllView.setOnClickListener(null);
    theButtonReturnAllView = null;
    theSearchTextViewView.setOnClickListener(null);
    theSearchTextViewView = null;
    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
  }
}
