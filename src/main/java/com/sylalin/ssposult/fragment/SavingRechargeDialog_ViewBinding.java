/*
 * Connects SavingRechargeDialog to its layout. Nineteen views are stored in the dialog's fields,
 * and nine clickable views get debouncing listeners that call the dialog's handlers. Three of the
 * clickable views, theCloseImageView, theModifyCardNum and theSelectPayWay, have no field in the
 * dialog and are held only by this binding. The constructor binds everything at once, and unbind
 * clears the dialog's fields and the nine listeners, and may run only once.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SavingRechargeDialog_ViewBinding implements Unbinder {
  /**
   * unbind clears this to mark the binding as used, so any later unbind call fails.
   */
  private SavingRechargeDialog target;

  /**
   * Each of the nine View fields holds a clickable view only so unbind can remove its listener and
   * drop the reference.
   */
  private View theConfirmButtonView;

  private View btnClearView;

  private View theChangeLayoutView;

  private View theScanCodeLayoutView;

  private View theScanFaceLayoutView;

  private View theExtraWxFaceLayoutView;

  private View theCloseImageViewView;

  private View theModifyCardNumView;

  private View theSelectPayWayView;

  /**
   * Every id must exist in source and each view must match the class given, or binding stops with
   * an exception naming the field or method. Fields bound before the failing id stay set on the
   * dialog.
   */
  public SavingRechargeDialog_ViewBinding(final SavingRechargeDialog target, View source) {
    this.target = target;

    View view;
    target.theInputAmtLayout = Utils.findRequiredViewAsType(source, R.id.theInputAmtLayout, "field 'theInputAmtLayout'", LinearLayout.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    theConfirmButtonView = view;
    // The listener captures target, so this view keeps the dialog reachable until unbind detaches
    // it; the same holds for every listener below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theTipView = Utils.findRequiredViewAsType(source, R.id.theTipView, "field 'theTipView'", TextView.class);
    target.theSelectWayLayout = Utils.findRequiredViewAsType(source, R.id.theSelectWayLayout, "field 'theSelectWayLayout'", LinearLayout.class);
    target.theBottomButtonLayout = Utils.findRequiredViewAsType(source, R.id.theBottomButtonLayout, "field 'theBottomButtonLayout'", LinearLayout.class);
    // Here the field and handler names differ: the view btnClear calls onTheClearButtonClicked.
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onTheClearButtonClicked'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheClearButtonClicked();
      }
    });
    // theChangeLayout is a LinearLayout that takes clicks, so the whole layout acts as one button.
    view = Utils.findRequiredView(source, R.id.theChangeLayout, "field 'theChangeLayout' and method 'onTheChangeLayoutClicked'");
    target.theChangeLayout = Utils.castView(view, R.id.theChangeLayout, "field 'theChangeLayout'", LinearLayout.class);
    theChangeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheChangeLayoutClicked();
      }
    });
    target.theAmtTextView = Utils.findRequiredViewAsType(source, R.id.theAmtTextView, "field 'theAmtTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theScanCodeLayout, "field 'theScanCodeLayout' and method 'onTheScanCodeLayoutClicked'");
    target.theScanCodeLayout = Utils.castView(view, R.id.theScanCodeLayout, "field 'theScanCodeLayout'", LinearLayout.class);
    theScanCodeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheScanCodeLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theScanFaceLayout, "field 'theScanFaceLayout' and method 'onTheScanFaceLayoutClicked'");
    target.theScanFaceLayout = Utils.castView(view, R.id.theScanFaceLayout, "field 'theScanFaceLayout'", LinearLayout.class);
    theScanFaceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheScanFaceLayoutClicked();
      }
    });
    target.theFaceTextView = Utils.findRequiredViewAsType(source, R.id.theFaceTextView, "field 'theFaceTextView'", TextView.class);
    // theScanFaceLayout and theExtraWxFaceLayout each get a listener, while the three
    // LinearLayouts bound just below get none.
    view = Utils.findRequiredView(source, R.id.theExtraWxFaceLayout, "field 'theExtraWxFaceLayout' and method 'onTheExtraWxFaceLayoutClicked'");
    target.theExtraWxFaceLayout = Utils.castView(view, R.id.theExtraWxFaceLayout, "field 'theExtraWxFaceLayout'", LinearLayout.class);
    theExtraWxFaceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheExtraWxFaceLayoutClicked();
      }
    });
    target.theExtraWxFaceTextView = Utils.findRequiredViewAsType(source, R.id.theExtraWxFaceTextView, "field 'theExtraWxFaceTextView'", TextView.class);
    target.theFaceLayout = Utils.findRequiredViewAsType(source, R.id.theFaceLayout, "field 'theFaceLayout'", LinearLayout.class);
    target.theExtraFaceLayout = Utils.findRequiredViewAsType(source, R.id.theExtraFaceLayout, "field 'theExtraFaceLayout'", LinearLayout.class);
    target.theFaceRoot = Utils.findRequiredViewAsType(source, R.id.theFaceRoot, "field 'theFaceRoot'", LinearLayout.class);
    // Bound only for its click; the dialog has no field for this view.
    view = Utils.findRequiredView(source, R.id.theCloseImageView, "method 'onTheCloseImageViewClicked'");
    theCloseImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCloseImageViewClicked();
      }
    });
    // theModifyCardNum and theSelectPayWay share onViewClicked and pass the clicked view p0, so
    // the handler receives which of the two was tapped.
    view = Utils.findRequiredView(source, R.id.theModifyCardNum, "method 'onViewClicked'");
    theModifyCardNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.theSelectPayWay, "method 'onViewClicked'");
    theSelectPayWayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call because target is already null by then.
   */
  @Override
  public void unbind() {
    SavingRechargeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nineteen stored fields are cleared on the dialog; the three views without fields
    // are reached through this binding's own references below.
    target.theInputAmtLayout = null;
    target.theMessageTextView = null;
    target.theInputEditText = null;
    target.theConfirmButton = null;
    target.theProgressBar = null;
    target.theTipView = null;
    target.theSelectWayLayout = null;
    target.theBottomButtonLayout = null;
    target.btnClear = null;
    target.theChangeLayout = null;
    target.theAmtTextView = null;
    target.theScanCodeLayout = null;
    target.theScanFaceLayout = null;
    target.theFaceTextView = null;
    target.theExtraWxFaceLayout = null;
    target.theExtraWxFaceTextView = null;
    target.theFaceLayout = null;
    target.theExtraFaceLayout = null;
    target.theFaceRoot = null;

    // Removing each listener breaks the view's reference back to the dialog through the captured
    // target; the view references are dropped afterwards.
    theConfirmButtonView.setOnClickListener(null);
    theConfirmButtonView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    theChangeLayoutView.setOnClickListener(null);
    theChangeLayoutView = null;
    theScanCodeLayoutView.setOnClickListener(null);
    theScanCodeLayoutView = null;
    theScanFaceLayoutView.setOnClickListener(null);
    theScanFaceLayoutView = null;
    theExtraWxFaceLayoutView.setOnClickListener(null);
    theExtraWxFaceLayoutView = null;
    theCloseImageViewView.setOnClickListener(null);
    theCloseImageViewView = null;
    theModifyCardNumView.setOnClickListener(null);
    theModifyCardNumView = null;
    theSelectPayWayView.setOnClickListener(null);
    theSelectPayWayView = null;
  }
}
