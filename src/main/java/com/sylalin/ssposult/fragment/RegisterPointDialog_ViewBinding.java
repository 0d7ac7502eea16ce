/*
 * Fills the two view fields of a RegisterPointDialog from its inflated layout and throws if either
 * id is missing or has the wrong type. unbind clears both fields and fails with
 * IllegalStateException on a second call, because the first call nulls target.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class RegisterPointDialog_ViewBinding implements Unbinder {
  private RegisterPointDialog target;

  public RegisterPointDialog_ViewBinding(RegisterPointDialog target, View source) {
    this.target = target;

    target.theIKnownButton = Utils.findRequiredViewAsType(source, R.id.theIKnownButton, "field 'theIKnownButton'", Button.class);
    target.thePoint = Utils.findRequiredViewAsType(source, R.id.thePoint, "field 'thePoint'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterPointDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theIKnownButton = null;
    target.thePoint = null;
  }
}
