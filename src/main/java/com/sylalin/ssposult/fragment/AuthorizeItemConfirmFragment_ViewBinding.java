/*
 * Connects AuthorizeItemConfirmFragment's annotated fields and click handler to views found in a
 * given root view, and undoes that on unbind. The constructor looks up both views by id and writes
 * them into the target's fields. unbind clears those fields and the click listener, and it may run
 * only once.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class AuthorizeItemConfirmFragment_ViewBinding implements Unbinder {
  private AuthorizeItemConfirmFragment target;

  private View authorCancelButtonView;

  public AuthorizeItemConfirmFragment_ViewBinding(AuthorizeItemConfirmFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookup throws if the id is missing, with the given description in the
    // error.
    view = Utils.findRequiredView(source, R.id.authorCancelButton, "field 'authorCancelButton' and method 'onAuthorCancelButtonClicked'");
    target.authorCancelButton = Utils.castView(view, R.id.authorCancelButton, "field 'authorCancelButton'", Button.class);
    authorCancelButtonView = view;
    // The debouncing listener filters rapid repeat clicks before calling the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAuthorCancelButtonClicked();
      }
    });
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthorizeItemConfirmFragment target = this.target;
    // A second unbind throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authorCancelButton = null;
    target.msg = null;

    // Removing the listener drops the view's reference to the handler that points back to the
    // fragment.
    authorCancelButtonView.setOnClickListener(null);
    authorCancelButtonView = null;
  }
}
