/*
 * Binds a TimeoutDurationFrag. It stores the fragment's spinner in its field and sends debounced
 * clicks on the cancel button to onTheCancelButtonClicked(); unbind() undoes both, once.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class TimeoutDurationFrag_ViewBinding implements Unbinder {
  private TimeoutDurationFrag target;

  /**
   * The fragment has no field for the cancel button, so this reference is the only way unbind()
   * can reach it.
   */
  private View theCancelButtonView;

  public TimeoutDurationFrag_ViewBinding(final TimeoutDurationFrag target, View source) {
    this.target = target;

    View view;
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.theCancelButton, "method 'onTheCancelButtonClicked'");
    theCancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TimeoutDurationFrag target = this.target;
    // A second unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;

    theCancelButtonView.setOnClickListener(null);
    theCancelButtonView = null;
  }
}
