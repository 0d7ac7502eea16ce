/*
 * Connects GuessYouLikeActivity's logo, title and grid fields to views in its layout, and routes
 * cancel-button clicks to onCancelButtonClicked. unbind clears those fields and the listener. The
 * cancel button is wired only for clicks and is not stored in any field of the activity.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class GuessYouLikeActivity_ViewBinding implements Unbinder {
  private GuessYouLikeActivity target;

  /**
   * Holds the cancel button only so unbind can remove its click listener.
   */
  private View cancelButtonView;

  public GuessYouLikeActivity_ViewBinding(GuessYouLikeActivity target) {
    // Searches from the decor view, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public GuessYouLikeActivity_ViewBinding(final GuessYouLikeActivity target, View source) {
    this.target = target;

    View view;
    target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
    target.theRelaItemGridView = Utils.findRequiredViewAsType(source, R.id.theRelaItemGridView, "field 'theRelaItemGridView'", GridView.class);
    target.theNavigationTitleTextView = Utils.findRequiredViewAsType(source, R.id.theNavigationTitleTextView, "field 'theNavigationTitleTextView'", TextView.class);
    // Throws when the layout has no theCancelButton view, so a missing button fails when binding
    // rather than on the first click.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "method 'onCancelButtonClicked'");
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
    GuessYouLikeActivity target = this.target;
    // Guards against a second unbind, since target becomes null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theShopLogoImageView = null;
    target.theRelaItemGridView = null;
    target.theNavigationTitleTextView = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
