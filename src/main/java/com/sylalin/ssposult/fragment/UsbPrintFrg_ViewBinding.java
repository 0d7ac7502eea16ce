/*
 * Connects the UsbPrintFrg fields to the views of its layout by id, and sends clicks on the cancel
 * image through a debouncing listener to onTheCancelButtonClicked. unbind undoes both: it nulls
 * every field, removes the click listener, and may be called only once.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class UsbPrintFrg_ViewBinding implements Unbinder {
  private UsbPrintFrg target;

  /**
   * Kept so that unbind can remove the click listener installed on it.
   */
  private View cancelView;

  public UsbPrintFrg_ViewBinding(final UsbPrintFrg target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelButtonClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    cancelView = view;
    // DebouncingOnClickListener drops clicks that follow another one too closely. This happens
    // before the fragment's own fast-click check runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelButtonClicked();
      }
    });
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.isUSBPrinter = Utils.findRequiredViewAsType(source, R.id.isUSBPrinter, "field 'isUSBPrinter'", ToggleButton.class);
    target.theUSBPrinterSpinner = Utils.findRequiredViewAsType(source, R.id.theUSBPrinterSpinner, "field 'theUSBPrinterSpinner'", Spinner.class);
    target.layoutUSBPrinterSetting = Utils.findRequiredViewAsType(source, R.id.layoutUSBPrinterSetting, "field 'layoutUSBPrinterSetting'", LinearLayout.class);
    target.theTestPrint = Utils.findRequiredViewAsType(source, R.id.theTestPrint, "field 'theTestPrint'", TextView.class);
    target.theComSpinner = Utils.findRequiredViewAsType(source, R.id.theComSpinner, "field 'theComSpinner'", Spinner.class);
    target.theBtlSpinner = Utils.findRequiredViewAsType(source, R.id.theBtlSpinner, "field 'theBtlSpinner'", Spinner.class);
    target.theHsLl = Utils.findRequiredViewAsType(source, R.id.theHsLl, "field 'theHsLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UsbPrintFrg target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
    target.theTitleTextView = null;
    target.isUSBPrinter = null;
    target.theUSBPrinterSpinner = null;
    target.layoutUSBPrinterSetting = null;
    target.theTestPrint = null;
    target.theComSpinner = null;
    target.theBtlSpinner = null;
    target.theHsLl = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
