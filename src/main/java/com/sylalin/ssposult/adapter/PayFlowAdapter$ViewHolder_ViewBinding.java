/*
 * Butter Knife binding that looks up four views of a pay-way row and assigns them into
 * PayFlowAdapter.ViewHolder, then nulls them again in unbind.
 */
package com.sylalin.ssposult.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class PayFlowAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PayFlowAdapter.ViewHolder target;

  public PayFlowAdapter$ViewHolder_ViewBinding(PayFlowAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name goes into that error message.
    target.thePayIconImageView = Utils.findRequiredViewAsType(source, R.id.thePayIconImageView, "field 'thePayIconImageView'", ImageView.class);
    target.thePayNameTextView = Utils.findRequiredViewAsType(source, R.id.thePayNameTextView, "field 'thePayNameTextView'", TextView.class);
    target.thePayAmtTextView = Utils.findRequiredViewAsType(source, R.id.thePayAmtTextView, "field 'thePayAmtTextView'", TextView.class);
    target.theContentView = Utils.findRequiredViewAsType(source, R.id.theContentView, "field 'theContentView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PayFlowAdapter.ViewHolder target = this.target;
    // unbind can run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thePayIconImageView = null;
    target.thePayNameTextView = null;
    target.thePayAmtTextView = null;
    target.theContentView = null;
  }
}
