/*
 * Binds and releases the five TextViews of a TextLabelAdapter.ViewHolder. The constructor looks up
 * each view by id under the given root and stores it in the holder. findRequiredViewAsType fails
 * when a view is missing or of another type. unbind clears those fields and the kept target.
 */
package com.sylalin.ssposult.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class TextLabelAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TextLabelAdapter.ViewHolder target;

  public TextLabelAdapter$ViewHolder_ViewBinding(TextLabelAdapter.ViewHolder target, View source) {
    this.target = target;

    target.theTopTextView = Utils.findRequiredViewAsType(source, R.id.theTopTextView, "field 'theTopTextView'", TextView.class);
    target.theSecTextView = Utils.findRequiredViewAsType(source, R.id.theSecTextView, "field 'theSecTextView'", TextView.class);
    target.theLineTextView = Utils.findRequiredViewAsType(source, R.id.theLineTextView, "field 'theLineTextView'", TextView.class);
    target.theTextView = Utils.findRequiredViewAsType(source, R.id.theTextView, "field 'theTextView'", TextView.class);
    target.theBottomTextView = Utils.findRequiredViewAsType(source, R.id.theBottomTextView, "field 'theBottomTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TextLabelAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theTopTextView = null;
    target.theSecTextView = null;
    target.theLineTextView = null;
    target.theTextView = null;
    target.theBottomTextView = null;
  }
}
