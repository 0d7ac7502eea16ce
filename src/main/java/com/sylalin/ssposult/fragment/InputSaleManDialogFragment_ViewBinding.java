/*
 * Wires the salesperson dialog's views and click handlers into its fields, and undoes that wiring
 * again. The constructor looks up each view by id in the inflated layout, casts it to the field
 * type and attaches debouncing click listeners that call the matching handler. unbind nulls the
 * fields and detaches those listeners; it may run once, and a later call throws.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class InputSaleManDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private InputSaleManDialogFragment target;

  /**
   * Views that received click listeners are kept so that unbind can detach them.
   */
  private View theImageViewCancelView;

  private View btnClearView;

  private View theConfirmButtonView;

  public InputSaleManDialogFragment_ViewBinding(final InputSaleManDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onCancelImageViewClicked'");
    // castView fails if the view found is not an ImageView.
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    theImageViewCancelView = view;
    // DebouncingOnClickListener drops clicks arriving in quick succession, so a fast double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageViewClicked();
      }
    });
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    // theKeyboardLayout is typed as a plain View, so no cast is needed.
    target.theKeyboardLayout = Utils.findRequiredView(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'");
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onClearButtonClicked'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearButtonClicked();
      }
    });
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    theConfirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InputSaleManDialogFragment target = this.target;
    // A second unbind call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
    target.theInputEditText = null;
    target.theKeyboardLayout = null;
    target.btnClear = null;
    target.theMessageTextView = null;
    target.theProgressBar = null;
    target.theConfirmButton = null;

    // Removing the listeners drops their references to the fragment, which each holds through the
    // captured target.
    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    theConfirmButtonView.setOnClickListener(null);
    theConfirmButtonView = null;
  }
}
