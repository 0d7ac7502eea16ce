/*
 * Finds PayCommitActivity's logo, title, message, progress bar, retry button and finish button by
 * id and stores them in the activity's fields. The two buttons also get debounced listeners that
 * call onRetryButtonClicked and onFinishButtonClicked. The binding holds the activity and both
 * buttons until unbind(), which nulls the six fields and detaches both listeners.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

/**
 * Binds PayCommitActivity's view fields and its retry and finish handlers, and releases them in
 * unbind().
 */
public class PayCommitActivity_ViewBinding implements Unbinder {
  /**
   * Nulled at the start of unbind(), so a repeated unbind() is detected and throws.
   */
  private PayCommitActivity target;

  /**
   * Kept only so unbind() can remove the listener after the activity's field is cleared.
   * finishButtonView serves the same purpose.
   */
  private View retryButtonView;

  private View finishButtonView;

  public PayCommitActivity_ViewBinding(PayCommitActivity target) {
    // The decor view is searched, so the content view must be set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public PayCommitActivity_ViewBinding(final PayCommitActivity target, View source) {
    this.target = target;

    View view;
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    // One lookup serves both the field and the click handler. A missing view fails with a message
    // naming both.
    view = Utils.findRequiredView(source, R.id.theRetryButton, "field 'theRetryButton' and method 'onRetryButtonClicked'");
    target.theRetryButton = Utils.castView(view, R.id.theRetryButton, "field 'theRetryButton'", Button.class);
    retryButtonView = view;
    // A repeated tap is ignored until the earlier click has been handled, so a fast double tap
    // does not start two uploads or two prints.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theFinishButton, "field 'theFinishButton' and method 'onFinishButtonClicked'");
    target.theFinishButton = Utils.castView(view, R.id.theFinishButton, "field 'theFinishButton'", Button.class);
    finishButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PayCommitActivity target = this.target;
    // A second call is a caller error and fails loudly rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theShopLogoImageView = null;
    target.theTitleTextView = null;
    target.theMessageTextView = null;
    target.theProgressBar = null;
    target.theRetryButton = null;
    target.theFinishButton = null;

    // Listeners are cleared before the references are dropped, so the buttons hold no callback
    // into the finished activity.
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
    finishButtonView.setOnClickListener(null);
    finishButtonView = null;
  }
}
