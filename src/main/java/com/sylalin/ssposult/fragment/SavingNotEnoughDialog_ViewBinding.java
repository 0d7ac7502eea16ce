/*
 * Binds the two buttons and the title text of SavingNotEnoughDialog to its fields and routes
 * clicks on both buttons to its handlers; unbind undoes this once.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SavingNotEnoughDialog_ViewBinding implements Unbinder {
  private SavingNotEnoughDialog target;

  private View theRechargeButtonView;

  private View theChangeButtonView;

  public SavingNotEnoughDialog_ViewBinding(final SavingNotEnoughDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.theRechargeButton, "field 'theRechargeButton' and method 'onTheRechargeButtonClicked'");
    target.theRechargeButton = Utils.castView(view, R.id.theRechargeButton, "field 'theRechargeButton'", Button.class);
    theRechargeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheRechargeButtonClicked();
      }
    });
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    // The dialog has no field for theChangeButton, so the view is found only to attach the
    // listener and is kept in theChangeButtonView for unbind.
    view = Utils.findRequiredView(source, R.id.theChangeButton, "method 'onTheChangeButtonClicked'");
    theChangeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheChangeButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SavingNotEnoughDialog target = this.target;
    // Nulling target first makes a second unbind throw here rather than touch the view fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theRechargeButton = null;
    target.theTitleTextView = null;

    // Detaching the listeners drops the reference to the dialog that each listener holds through
    // target.
    theRechargeButtonView.setOnClickListener(null);
    theRechargeButtonView = null;
    theChangeButtonView.setOnClickListener(null);
    theChangeButtonView = null;
  }
}
