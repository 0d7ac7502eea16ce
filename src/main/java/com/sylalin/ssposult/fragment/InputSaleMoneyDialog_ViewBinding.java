/*
 * Connects the custom amount dialog's fields to views in its layout, routes confirm and close
 * clicks to its handlers, and releases all of these in unbind. The constructor throws if a
 * required id is missing or a view has the wrong type; unbind may run once, and afterwards the
 * dialog's view fields are null.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class InputSaleMoneyDialog_ViewBinding implements Unbinder {
  private InputSaleMoneyDialog target;

  private View theConfirmButtonView;

  /**
   * The close icon has no field in the dialog, only a click handler, so this is the one reference
   * used to detach its listener.
   */
  private View theCloseImageViewView;

  public InputSaleMoneyDialog_ViewBinding(final InputSaleMoneyDialog target, View source) {
    this.target = target;

    View view;
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    theConfirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    // Only the method is named in the description because no field is bound to this view.
    view = Utils.findRequiredView(source, R.id.theCloseImageView, "method 'onTheCloseImageViewClicked'");
    theCloseImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCloseImageViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InputSaleMoneyDialog target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theInputEditText = null;
    target.theConfirmButton = null;
    target.theProgressBar = null;
    target.theMessageTextView = null;

    // Listeners are removed so the views no longer call into the released dialog.
    theConfirmButtonView.setOnClickListener(null);
    theConfirmButtonView = null;
    theCloseImageViewView.setOnClickListener(null);
    theCloseImageViewView = null;
  }
}
