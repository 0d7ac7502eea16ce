/*
 * Binds DirectVerifyPayActivity's cancel button, amount, promotion and title texts and progress
 * bar to the activity's fields, and routes cancel clicks to onTheCancelButtonClicked. unbind
 * clears all of these again. The layout must already be set when the constructor runs, because
 * each lookup throws if its view id is absent. unbind may run only once.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class DirectVerifyPayActivity_ViewBinding implements Unbinder {
  private DirectVerifyPayActivity target;

  /**
   * Kept apart from the activity's field so unbind can still detach the click listener after the
   * target's fields are nulled.
   */
  private View cancelButtonView;

  public DirectVerifyPayActivity_ViewBinding(DirectVerifyPayActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public DirectVerifyPayActivity_ViewBinding(final DirectVerifyPayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and this description string goes into that
    // error message.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onTheCancelButtonClicked'");
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelButtonClicked();
      }
    });
    target.theAmtTextView = Utils.findRequiredViewAsType(source, R.id.theAmtTextView, "field 'theAmtTextView'", TextView.class);
    target.thePromotionTextView = Utils.findRequiredViewAsType(source, R.id.thePromotionTextView, "field 'thePromotionTextView'", TextView.class);
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DirectVerifyPayActivity target = this.target;
    // A second call throws here, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theCancelButton = null;
    target.theAmtTextView = null;
    target.thePromotionTextView = null;
    target.theProgressBar = null;
    target.theTitleTextView = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
