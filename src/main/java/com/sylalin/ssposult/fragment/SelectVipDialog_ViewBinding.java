/*
 * Wires the select dialog's views and cancel click for ButterKnife, and clears them again. The
 * constructor assigns each bound field from the inflated view, failing if a required view is
 * missing or of the wrong type, and attaches a debouncing click listener that calls the cancel
 * handler. unbind must be called once; it nulls the fields and detaches that listener.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SelectVipDialog_ViewBinding implements Unbinder {
  private SelectVipDialog target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been cleared.
   */
  private View theImageViewCancelView;

  public SelectVipDialog_ViewBinding(SelectVipDialog target, View source) {
    this.target = target;

    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theGuideTextView = Utils.findRequiredViewAsType(source, R.id.theGuideTextView, "field 'theGuideTextView'", TextView.class);
    target.theVipListView = Utils.findRequiredViewAsType(source, R.id.theVipListView, "field 'theVipListView'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheImageViewCancelClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    theImageViewCancelView = view;
    // The debouncing listener drops clicks that arrive in quick succession before the handler's
    // own fast-click check runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheImageViewCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectVipDialog target = this.target;
    // A second unbind call fails here, because the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theTitleTextView = null;
    target.theGuideTextView = null;
    target.theVipListView = null;
    target.theImageViewCancel = null;

    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
  }
}
