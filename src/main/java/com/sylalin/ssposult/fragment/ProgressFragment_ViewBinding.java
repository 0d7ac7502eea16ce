/*
 * Connects ProgressFragment's six view fields to its inflated layout and wires the cancel image to
 * ontheImageViewCancelClicked, as a ButterKnife Unbinder. unbind reverses both steps, and the
 * target field shows whether the binding is still live.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.RoundProgressBarWithProgress;

public class ProgressFragment_ViewBinding implements Unbinder {
  private ProgressFragment target;

  private View theImageViewCancelView;

  /**
   * Each lookup throws if the id is absent or the view has the wrong class, and the quoted
   * description appears in the message. The layout must therefore contain all six views, even for
   * styles that keep some of them hidden.
   */
  public ProgressFragment_ViewBinding(final ProgressFragment target, View source) {
    this.target = target;

    View view;
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theNumberProgressBar = Utils.findRequiredViewAsType(source, R.id.theNumberProgressBar, "field 'theNumberProgressBar'", NumberProgressBar.class);
    target.theLoadingLayout = Utils.findRequiredViewAsType(source, R.id.theLoadingLayout, "field 'theLoadingLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'ontheImageViewCancelClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    theImageViewCancelView = view;
    // The listener is debounced, so later clicks on any debounced view are ignored until the
    // re-enable task posted by the first click has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ontheImageViewCancelClicked();
      }
    });
    target.theRoundProgressBarWithProgress = Utils.findRequiredViewAsType(source, R.id.theRoundProgressBarWithProgress, "field 'theRoundProgressBarWithProgress'", RoundProgressBarWithProgress.class);
  }

  /**
   * target is cleared before the fields, so a second call throws IllegalStateException. The
   * listener is removed so that a late tap cannot call into the unbound fragment.
   */
  @Override
  public void unbind() {
    ProgressFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theProgressBar = null;
    target.theMessageTextView = null;
    target.theNumberProgressBar = null;
    target.theLoadingLayout = null;
    target.theImageViewCancel = null;
    target.theRoundProgressBarWithProgress = null;

    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
  }
}
