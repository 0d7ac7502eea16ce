/*
 * Fills four fields of an AlreadyPayDialogFrag from a view tree and empties them again in
 * unbind(). The binding holds the fragment as its target only between those two calls.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

/**
 * Binds AlreadyPayDialogFrag's four view fields. The fragment sets its own listeners, so there are
 * no click handlers to release.
 */
public class AlreadyPayDialogFrag_ViewBinding implements Unbinder {
  private AlreadyPayDialogFrag target;

  public AlreadyPayDialogFrag_ViewBinding(AlreadyPayDialogFrag target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the layout or
    // the view has another type.
    target.theAmt = Utils.findRequiredViewAsType(source, R.id.the_amt, "field 'theAmt'", TextView.class);
    target.payList = Utils.findRequiredViewAsType(source, R.id.pay_list, "field 'payList'", RecyclerView.class);
    target.theImageViewCancel = Utils.findRequiredViewAsType(source, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    AlreadyPayDialogFrag target = this.target;
    // A second unbind() finds the target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theAmt = null;
    target.payList = null;
    target.theImageViewCancel = null;
    target.title = null;
  }
}
