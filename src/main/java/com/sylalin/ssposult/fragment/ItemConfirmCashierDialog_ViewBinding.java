/*
 * Connects ItemConfirmCashierDialog to its inflated layout. The constructor looks up each
 * annotated view in the source tree, stores it in the dialog's fields and attaches debounced click
 * handlers to the cancel, clear and confirm views. unbind reverses this once: it nulls the
 * dialog's fields and detaches the three handlers.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class ItemConfirmCashierDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind is detected.
   */
  private ItemConfirmCashierDialog target;

  /**
   * The clickable views are kept here so unbind can still remove their listeners after the
   * dialog's own fields have been nulled.
   */
  private View cancelClickView;
  private View clearClickView;
  private View confirmClickView;

  public ItemConfirmCashierDialog_ViewBinding(ItemConfirmCashierDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string is
    // used in that error message.
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    cancelClickView = view;
    // DebouncingOnClickListener ignores extra clicks that arrive in quick succession, so a double
    // tap on confirm does not start two login requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelImageViewClicked();
      }
    });
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    target.theInputPassEditText = Utils.findRequiredViewAsType(source, R.id.theInputPassEditText, "field 'theInputPassEditText'", EditText.class);
    target.theKeyboardLayout = Utils.findRequiredViewAsType(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onTheClearButtonClicked'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
    clearClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheClearButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    confirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    target.isShowJp = Utils.findRequiredViewAsType(source, R.id.isShowJp, "field 'isShowJp'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ItemConfirmCashierDialog target = this.target;
    // Calling unbind twice is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
    target.theProgressBar = null;
    target.theMessageTextView = null;
    target.msg = null;
    target.theInputEditText = null;
    target.theInputPassEditText = null;
    target.theKeyboardLayout = null;
    target.btnClear = null;
    target.theConfirmButton = null;
    target.isShowJp = null;

    // Detaching the listeners releases the anonymous handlers, which hold a reference to the
    // dialog, so the views no longer point at it.
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    clearClickView.setOnClickListener(null);
    clearClickView = null;
    confirmClickView.setOnClickListener(null);
    confirmClickView = null;
  }
}
