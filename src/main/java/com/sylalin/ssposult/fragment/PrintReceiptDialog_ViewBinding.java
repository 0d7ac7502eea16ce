/*
 * Binds the views of a PrintReceiptDialog's layout to the dialog's fields and routes seven button
 * clicks to its handler methods, as a ButterKnife Unbinder. The constructor does all lookups and
 * listener wiring once, against the inflated root view. unbind() reverses that work by nulling the
 * dialog's view fields and detaching every listener. The private View fields exist only so unbind
 * can reach the clicked views again, and the target field shows whether the binding is still live.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class PrintReceiptDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are filled in. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private PrintReceiptDialog target;

  /**
   * Each of these seven fields holds a clickable view so that unbind can remove its listener. Each
   * is set once in the constructor and cleared in unbind.
   */
  private View theConfirmButtonView;

  private View theSubBillButtonView;

  private View theAddBillButtonView;

  private View theImageViewCancelView;

  private View btnClearView;

  private View theReQueryButtonView;

  private View theRePrintButtonView;

  /**
   * Every lookup is required. If an id is missing from source, or a typed lookup finds a view of
   * another class, Utils throws and the quoted description names the field or method in the
   * message. Each target field is assigned before its listener is attached.
   */
  public PrintReceiptDialog_ViewBinding(final PrintReceiptDialog target, View source) {
    this.target = target;

    View view;
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theQueryLayout = Utils.findRequiredViewAsType(source, R.id.theQueryLayout, "field 'theQueryLayout'", LinearLayout.class);
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    target.theKeyboardLayout = Utils.findRequiredView(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'");
    // One lookup serves both the field and the click handler, and castView checks that the view is
    // a Button before the field receives it.
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    theConfirmButtonView = view;
    // The debouncing listener ignores further clicks on any debounced view until the main thread
    // runs the re-enable task posted by the first click. A quick double tap therefore calls
    // onTheConfirmButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    target.thePrintLayout = Utils.findRequiredViewAsType(source, R.id.thePrintLayout, "field 'thePrintLayout'", LinearLayout.class);
    target.theFlowNoTextView = Utils.findRequiredViewAsType(source, R.id.theFlowNoTextView, "field 'theFlowNoTextView'", TextView.class);
    target.theItemListView = Utils.findRequiredViewAsType(source, R.id.theItemListView, "field 'theItemListView'", ListView.class);
    target.thePayWayTextView = Utils.findRequiredViewAsType(source, R.id.thePayWayTextView, "field 'thePayWayTextView'", TextView.class);
    target.theTotalAmtTextView = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTextView, "field 'theTotalAmtTextView'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theSubBillButton, "field 'theSubBillButton' and method 'onTheSubBillButtonClicked'");
    target.theSubBillButton = Utils.castView(view, R.id.theSubBillButton, "field 'theSubBillButton'", Button.class);
    theSubBillButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheSubBillButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theAddBillButton, "field 'theAddBillButton' and method 'onTheAddBillButtonClicked'");
    target.theAddBillButton = Utils.castView(view, R.id.theAddBillButton, "field 'theAddBillButton'", Button.class);
    theAddBillButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheAddBillButtonClicked();
      }
    });
    // From here on the views get handlers but no field in the dialog, so only the local View
    // fields keep a reference to them.
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "method 'onCancelImageViewClicked'");
    theImageViewCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "method 'onClearButtonClicked'");
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theReQueryButton, "method 'onTheReQueryButtonClicked'");
    theReQueryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheReQueryButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theRePrintButton, "method 'onTheRePrintButtonClicked'");
    theRePrintButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheRePrintButtonClicked();
      }
    });
  }

  /**
   * target is cleared first, so calling unbind twice throws IllegalStateException. Afterwards all
   * the dialog's view fields are null, and the dialog's code must not use them again.
   */
  @Override
  public void unbind() {
    PrintReceiptDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theProgressBar = null;
    target.theMessageTextView = null;
    target.theQueryLayout = null;
    target.theInputEditText = null;
    target.theKeyboardLayout = null;
    target.theConfirmButton = null;
    target.thePrintLayout = null;
    target.theFlowNoTextView = null;
    target.theItemListView = null;
    target.thePayWayTextView = null;
    target.theTotalAmtTextView = null;
    target.title = null;
    target.message = null;
    target.theSubBillButton = null;
    target.theAddBillButton = null;

    // Detaching the listeners stops a late click from calling into a dialog whose view fields are
    // already null. The View fields are then dropped.
    theConfirmButtonView.setOnClickListener(null);
    theConfirmButtonView = null;
    theSubBillButtonView.setOnClickListener(null);
    theSubBillButtonView = null;
    theAddBillButtonView.setOnClickListener(null);
    theAddBillButtonView = null;
    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    theReQueryButtonView.setOnClickListener(null);
    theReQueryButtonView = null;
    theRePrintButtonView.setOnClickListener(null);
    theRePrintButtonView = null;
  }
}
