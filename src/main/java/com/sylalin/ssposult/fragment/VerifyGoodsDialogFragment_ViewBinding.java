/*
 * Binds the five annotated VerifyGoodsDialogFragment fields to their views by id; theVerifyIv is
 * not bound here. unbind nulls those fields and throws if the binding was already cleared.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class VerifyGoodsDialogFragment_ViewBinding implements Unbinder {
  private VerifyGoodsDialogFragment target;

  public VerifyGoodsDialogFragment_ViewBinding(VerifyGoodsDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    target.theImageViewCancel = Utils.findRequiredViewAsType(source, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theAllQty = Utils.findRequiredViewAsType(source, R.id.theAllQty, "field 'theAllQty'", TextView.class);
    target.theItemRv = Utils.findRequiredViewAsType(source, R.id.theItemRv, "field 'theItemRv'", RecyclerView.class);
    target.theConfirmButton = Utils.findRequiredViewAsType(source, R.id.theConfirmButton, "field 'theConfirmButton'", TextView.class);
  }

  @Override
  public void unbind() {
    VerifyGoodsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
    target.theTitleTextView = null;
    target.theAllQty = null;
    target.theItemRv = null;
    target.theConfirmButton = null;
  }
}
