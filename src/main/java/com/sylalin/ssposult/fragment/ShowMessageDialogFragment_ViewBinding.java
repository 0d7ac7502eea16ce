/*
 * Connects the message dialog's title, cancel and confirm views to its fields through ButterKnife,
 * and clears them again. The constructor fails if a required view is missing or of the wrong type,
 * and gives each button a debouncing click listener that calls the matching handler on the target.
 * Both button views are also kept here so unbind can detach their listeners. unbind may run only
 * once: it nulls the target's fields and listeners, and a repeat call throws.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class ShowMessageDialogFragment_ViewBinding implements Unbinder {
  private ShowMessageDialogFragment target;

  private View theCancelButtonView;

  private View theConfirmButtonView;

  public ShowMessageDialogFragment_ViewBinding(ShowMessageDialogFragment target, View source) {
    this.target = target;

    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    View view;
    // The same local view variable is reused for both buttons; each is stored in its own field
    // before being overwritten.
    view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onTheCancelButtonClicked'");
    target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
    theCancelButtonView = view;
    // Debouncing drops rapid repeat clicks; for confirm this is the only guard, since its handler
    // has no fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    theConfirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ShowMessageDialogFragment target = this.target;
    // A second unbind call fails here, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theTitleTextView = null;
    target.theCancelButton = null;
    target.theConfirmButton = null;

    // Listeners are removed from the kept views, since the target's button fields are already
    // null.
    theCancelButtonView.setOnClickListener(null);
    theCancelButtonView = null;
    theConfirmButtonView.setOnClickListener(null);
    theConfirmButtonView = null;
  }
}
