/*
 * Connects a RechargeAmtDialog to its inflated layout. The constructor looks up each required view
 * by id in source and stores it in the matching target field. For the six clickable views it also
 * keeps its own reference and attaches a debouncing click listener that forwards to a handler
 * method on the target. unbind reverses this once: it clears the target's fields and detaches each
 * listener so the dialog can be released, and it may be called only one time.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class RechargeAmtDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are filled. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private RechargeAmtDialog target;

  /**
   * Kept so unbind can remove the confirm button's listener. The other view fields below do the
   * same for the change, scan code, scan face, extra face and close views.
   */
  private View view7f09019b;

  private View view7f090192;

  private View view7f090242;

  private View view7f090243;

  private View view7f0901b7;

  private View view7f090198;

  public RechargeAmtDialog_ViewBinding(final RechargeAmtDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view has the wrong
    // class, and it puts the quoted description in the message. A layout missing any of these
    // views therefore fails here rather than later with a null field.
    target.theInputAmtLayout = Utils.findRequiredViewAsType(source, R.id.theInputAmtLayout, "field 'theInputAmtLayout'", LinearLayout.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    view7f09019b = view;
    // The debouncing listener lets rapid repeated taps reach onTheConfirmButtonClicked once
    // instead of queuing duplicate actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    target.theSelectWayLayout = Utils.findRequiredViewAsType(source, R.id.theSelectWayLayout, "field 'theSelectWayLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.theChangeLayout, "field 'theChangeLayout' and method 'onTheChangeLayoutClicked'");
    target.theChangeLayout = Utils.castView(view, R.id.theChangeLayout, "field 'theChangeLayout'", LinearLayout.class);
    view7f090192 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheChangeLayoutClicked();
      }
    });
    target.theAmtTextView = Utils.findRequiredViewAsType(source, R.id.theAmtTextView, "field 'theAmtTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theScanCodeLayout, "field 'theScanCodeLayout' and method 'onTheScanCodeLayoutClicked'");
    target.theScanCodeLayout = Utils.castView(view, R.id.theScanCodeLayout, "field 'theScanCodeLayout'", LinearLayout.class);
    view7f090242 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheScanCodeLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theScanFaceLayout, "field 'theScanFaceLayout' and method 'onTheScanFaceLayoutClicked'");
    target.theScanFaceLayout = Utils.castView(view, R.id.theScanFaceLayout, "field 'theScanFaceLayout'", LinearLayout.class);
    view7f090243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheScanFaceLayoutClicked();
      }
    });
    target.theFaceTextView = Utils.findRequiredViewAsType(source, R.id.theFaceTextView, "field 'theFaceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theExtraWxFaceLayout, "field 'theExtraWxFaceLayout' and method 'onTheExtraWxFaceLayoutClicked'");
    target.theExtraWxFaceLayout = Utils.castView(view, R.id.theExtraWxFaceLayout, "field 'theExtraWxFaceLayout'", LinearLayout.class);
    view7f0901b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheExtraWxFaceLayoutClicked();
      }
    });
    target.theExtraWxFaceTextView = Utils.findRequiredViewAsType(source, R.id.theExtraWxFaceTextView, "field 'theExtraWxFaceTextView'", TextView.class);
    // The close image has only a click handler and no target field, so unbind clears nothing for
    // it on the target and only removes its listener.
    view = Utils.findRequiredView(source, R.id.theCloseImageView, "method 'onTheCloseImageViewClicked'");
    view7f090198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCloseImageViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RechargeAmtDialog target = this.target;
    // Reading and nulling target first makes a second call fail fast with this exception instead
    // of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theInputAmtLayout = null;
    target.theMessageTextView = null;
    target.theInputEditText = null;
    target.theConfirmButton = null;
    target.theSelectWayLayout = null;
    target.theChangeLayout = null;
    target.theAmtTextView = null;
    target.theScanCodeLayout = null;
    target.theScanFaceLayout = null;
    target.theFaceTextView = null;
    target.theExtraWxFaceLayout = null;
    target.theExtraWxFaceTextView = null;

    // Removing the listeners drops the anonymous classes' references to the dialog, so these views
    // cannot keep it alive after unbinding.
    view7f09019b.setOnClickListener(null);
    view7f09019b = null;
    view7f090192.setOnClickListener(null);
    view7f090192 = null;
    view7f090242.setOnClickListener(null);
    view7f090242 = null;
    view7f090243.setOnClickListener(null);
    view7f090243 = null;
    view7f0901b7.setOnClickListener(null);
    view7f0901b7 = null;
    view7f090198.setOnClickListener(null);
    view7f090198 = null;
  }
}
