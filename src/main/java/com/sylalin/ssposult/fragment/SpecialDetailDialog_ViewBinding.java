/*
 * Binds SpecialDetailDialog's cancel image and RecyclerView fields to views found in the inflated
 * layout, and unbind sets both fields back to null. A second unbind throws IllegalStateException
 * because target is cleared by the first.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SpecialDetailDialog_ViewBinding implements Unbinder {
  private SpecialDetailDialog target;

  public SpecialDetailDialog_ViewBinding(SpecialDetailDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the field name in its message if the id is absent or the
    // view has another type.
    target.theImageViewCancel = Utils.findRequiredViewAsType(source, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    target.rlSpecialDetail = Utils.findRequiredViewAsType(source, R.id.rlSpecialDetail, "field 'rlSpecialDetail'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SpecialDetailDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
    target.rlSpecialDetail = null;
  }
}
