/*
 * Looks up the single required button for a RegisterSuccessDialog and stores it in the dialog.
 * unbind nulls that field and its own target, so a repeated unbind throws IllegalStateException.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class RegisterSuccessDialog_ViewBinding implements Unbinder {
  private RegisterSuccessDialog target;

  public RegisterSuccessDialog_ViewBinding(RegisterSuccessDialog target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not a Button.
    target.theIKnownButton = Utils.findRequiredViewAsType(source, R.id.theIKnownButton, "field 'theIKnownButton'", Button.class);
  }

  @Override
  public void unbind() {
    RegisterSuccessDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theIKnownButton = null;
  }
}
