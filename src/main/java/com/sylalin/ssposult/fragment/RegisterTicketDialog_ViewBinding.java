/*
 * Binds the button, message text and coupon list of a RegisterTicketDialog to views in its
 * inflated layout, and fails at once if any id is missing or has the wrong class. unbind nulls
 * those three fields and the stored target, so the dialog no longer holds released views and a
 * second call throws IllegalStateException.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class RegisterTicketDialog_ViewBinding implements Unbinder {
  private RegisterTicketDialog target;

  public RegisterTicketDialog_ViewBinding(RegisterTicketDialog target, View source) {
    this.target = target;

    target.theIKnownButton = Utils.findRequiredViewAsType(source, R.id.theIKnownButton, "field 'theIKnownButton'", Button.class);
    target.thePoint = Utils.findRequiredViewAsType(source, R.id.thePoint, "field 'thePoint'", TextView.class);
    target.theTickets = Utils.findRequiredViewAsType(source, R.id.theTickets, "field 'theTickets'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RegisterTicketDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theIKnownButton = null;
    target.thePoint = null;
    target.theTickets = null;
  }
}
