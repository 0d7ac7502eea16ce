/*
 * Binds a QuotaPayDialogFragment to its layout. The close icon and the confirm button get
 * debounced listeners that call the fragment's handlers, and the amount, bill-number, message and
 * progress views are stored in the fragment's fields. unbind() empties those fields and detaches
 * both listeners.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

/**
 * Binds QuotaPayDialogFragment's view fields and its close and query handlers, and releases them
 * in unbind().
 */
public class QuotaPayDialogFragment_ViewBinding implements Unbinder {
  private QuotaPayDialogFragment target;

  /**
   * Held only for unbind(), since the fragment's own field is cleared before the listener is
   * detached.
   */
  private View cancelImageView;

  private View confirmButtonView;

  public QuotaPayDialogFragment_ViewBinding(final QuotaPayDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelImageViewClicked();
      }
    });
    target.theAmtTextView = Utils.findRequiredViewAsType(source, R.id.theAmtTextView, "field 'theAmtTextView'", TextView.class);
    target.thePayNoTextView = Utils.findRequiredViewAsType(source, R.id.thePayNoTextView, "field 'thePayNoTextView'", TextView.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    // The confirm button is looked up only for its click handler; the fragment keeps no field for
    // it.
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "method 'onTheConfirmButtonClicked'");
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    QuotaPayDialogFragment target = this.target;
    // Throws if the bindings were already cleared, so unbind() works only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
    target.theAmtTextView = null;
    target.thePayNoTextView = null;
    target.theMessageTextView = null;
    target.theProgressBar = null;

    // Detaching the listeners removes their hold on the fragment, which the anonymous classes
    // captured.
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
