/*
 * Wires OrderDetailFragment's views to its fields and the cancel image's click to
 * onTheCancelImageViewClicked, then undoes both in unbind. The constructor looks up each id in the
 * source view and fails if a view is missing or of the wrong type. Unbind clears the fields and
 * the listener, and it may run only once.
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

/**
 * Binds OrderDetailFragment's view fields and its close handler, and releases them in unbind().
 */
public class OrderDetailFragment_ViewBinding implements Unbinder {
  private OrderDetailFragment target;

  private View cancelImageView;

  public OrderDetailFragment_ViewBinding(final OrderDetailFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    // Kept here so unbind can still reach the view to drop its listener after the fragment's field
    // is nulled.
    cancelImageView = view;
    // A click arriving while an earlier one is still pending is ignored, so a quick double tap
    // closes once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelImageViewClicked();
      }
    });
    target.theItemListView = Utils.findRequiredViewAsType(source, R.id.theItemListView, "field 'theItemListView'", ListView.class);
    target.theSrcAmtTextView = Utils.findRequiredViewAsType(source, R.id.theSrcAmtTextView, "field 'theSrcAmtTextView'", TextView.class);
    target.thePromotionAmtTextView = Utils.findRequiredViewAsType(source, R.id.thePromotionAmtTextView, "field 'thePromotionAmtTextView'", TextView.class);
    target.theTotalAmtTextView = Utils.findRequiredViewAsType(source, R.id.theTotalAmtTextView, "field 'theTotalAmtTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderDetailFragment target = this.target;
    // Clearing target makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theImageViewCancel = null;
    target.theItemListView = null;
    target.theSrcAmtTextView = null;
    target.thePromotionAmtTextView = null;
    target.theTotalAmtTextView = null;

    // Removing the listener stops the view from holding the fragment, because the anonymous
    // listener captures target.
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
  }
}
