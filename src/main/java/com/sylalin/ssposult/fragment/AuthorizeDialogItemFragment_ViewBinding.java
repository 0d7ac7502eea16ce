/*
 * Wires the cancel button of an AuthorizeDialogItemFragment. It stores the button in the
 * fragment's field and routes its clicks to onAuthorCancelButtonClicked(), and unbind() undoes
 * both.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class AuthorizeDialogItemFragment_ViewBinding implements Unbinder {
  private AuthorizeDialogItemFragment target;

  /**
   * Kept so that unbind() can still detach the listener after the fragment's field is cleared.
   */
  private View authorCancelButtonView;

  public AuthorizeDialogItemFragment_ViewBinding(final AuthorizeDialogItemFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.authorCancelButton, "field 'authorCancelButton' and method 'onAuthorCancelButtonClicked'");
    target.authorCancelButton = Utils.castView(view, R.id.authorCancelButton, "field 'authorCancelButton'", Button.class);
    authorCancelButtonView = view;
    // This is a debounced listener, so repeat taps that arrive together run the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAuthorCancelButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AuthorizeDialogItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authorCancelButton = null;

    // Removing the listener drops the reference to the fragment that the anonymous class captured.
    authorCancelButtonView.setOnClickListener(null);
    authorCancelButtonView = null;
  }
}
