/*
 * Looks up the eight views SylalinAlertDialog uses by id in the inflated dialog layout and assigns
 * them to its package-visible fields, and unbind nulls the same fields. The dialog gets this
 * binding through ButterKnife.bind in onCreateView and unbinds in onDestroyView, so every view
 * access in between relies on these lookups having succeeded.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

/**
 * Connects the annotated fields of SylalinAlertDialog to views of its layout and clears them again
 * on unbind.
 */
public class SylalinAlertDialog_ViewBinding implements Unbinder {
  /**
   * Cleared on the first unbind, which is how a second unbind is detected and rejected.
   */
  private SylalinAlertDialog target;

  public SylalinAlertDialog_ViewBinding(SylalinAlertDialog target, View source) {
    this.target = target;

    // The two separators are bound as plain View with no type check; the other lookups must match
    // Button or TextView, or they throw an exception naming the field.
    target.theSeparatorViewEx = Utils.findRequiredView(source, R.id.theSeparatorViewEx, "field 'theSeparatorViewEx'");
    target.theConfirmButtonEx = Utils.findRequiredViewAsType(source, R.id.theConfirmButtonEx, "field 'theConfirmButtonEx'", Button.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theEditMessageTextView = Utils.findRequiredViewAsType(source, R.id.theEditMessageTextView, "field 'theEditMessageTextView'", TextView.class);
    target.theCancelButton = Utils.findRequiredViewAsType(source, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    target.theSeparatorView = Utils.findRequiredView(source, R.id.theSeparatorView, "field 'theSeparatorView'");
    target.theConfirmButton = Utils.findRequiredViewAsType(source, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
  }

  @Override
  public void unbind() {
    SylalinAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theSeparatorViewEx = null;
    target.theConfirmButtonEx = null;
    target.theTitleTextView = null;
    target.theMessageTextView = null;
    target.theEditMessageTextView = null;
    target.theCancelButton = null;
    target.theSeparatorView = null;
    target.theConfirmButton = null;
  }
}
