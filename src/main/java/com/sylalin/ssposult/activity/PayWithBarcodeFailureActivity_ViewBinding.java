/*
 * Connects PayWithBarcodeFailureActivity's logo, pay way, amount, message and cancel views to its
 * fields. It hooks the retry and cancel views to their handlers with debounced listeners. The
 * retry view gets only a listener and no field, and the cancel view gets both. unbind() nulls the
 * five fields, detaches the two listeners and can run once.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

/**
 * Binds PayWithBarcodeFailureActivity's view fields and its retry and cancel handlers, and
 * releases them in unbind().
 */
public class PayWithBarcodeFailureActivity_ViewBinding implements Unbinder {
  /**
   * Nulled first by unbind(), so a repeated unbind() throws instead of silently clearing again.
   */
  private PayWithBarcodeFailureActivity target;

  /**
   * The only reference to the retry view, since the activity has no field for it. unbind() needs
   * it to detach the listener.
   */
  private View retryButtonView;

  private View cancelButtonView;

  public PayWithBarcodeFailureActivity_ViewBinding(PayWithBarcodeFailureActivity target) {
    // The decor view is searched, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PayWithBarcodeFailureActivity_ViewBinding(final PayWithBarcodeFailureActivity target, View source) {
    this.target = target;

    View view;
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.thePayWayTextView = Utils.findRequiredViewAsType(source, R.id.thePayWayTextView, "field 'thePayWayTextView'", TextView.class);
    target.thePayAmtTextView = Utils.findRequiredViewAsType(source, R.id.thePayAmtTextView, "field 'thePayAmtTextView'", TextView.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    // The description names only the handler, because retry is bound as a click source and not as
    // a field.
    view = Utils.findRequiredView(source, R.id.theRetryButton, "method 'onRetryButtonClicked'");
    retryButtonView = view;
    // The debounced listener stops a fast double tap from calling onRetryButtonClicked, and so
    // back(true), twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryButtonClicked();
      }
    });
    // The cancel button is needed as a field as well, because the activity rewrites its text on
    // each countdown tick.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PayWithBarcodeFailureActivity target = this.target;
    // A second unbind() is a caller error and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theShopLogoImageView = null;
    target.thePayWayTextView = null;
    target.thePayAmtTextView = null;
    target.theMessageTextView = null;
    target.theCancelButton = null;

    // Listeners are removed before the references are dropped, so neither view keeps a callback
    // into the closed activity.
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
