/*
 * Binds the registration dialog's views to its fields and connects its three click handlers. The
 * constructor finds each view by id in the inflated layout and casts it to the field's type; a
 * required view that is missing or of the wrong type throws. Each click listener is a
 * DebouncingOnClickListener, which ignores further clicks until a re-enable posted to the main
 * thread has run. unbind must be called once: it nulls the target's fields and removes the
 * listeners, and a second call throws.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class RegisterVipDialogFragment_ViewBinding implements Unbinder {
  private RegisterVipDialogFragment target;

  /**
   * Views that have a click listener are also kept here so that unbind can remove the listener
   * after the target's fields are nulled.
   */
  private View theConfirmButtonView;
  private View btnClearView;
  private View theImageViewCancelView;

  public RegisterVipDialogFragment_ViewBinding(RegisterVipDialogFragment target, View source) {
    this.target = target;

    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    target.theKeyboardLayout = Utils.findRequiredViewAsType(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);
    View view;
    // The same view serves as a field and as a click source, so it is looked up once, then cast
    // and stored for both roles.
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    theConfirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onTheClearButtonClicked'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheClearButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    theImageViewCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelImageViewClicked();
      }
    });
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theFaceLayout = Utils.findRequiredViewAsType(source, R.id.theFaceLayout, "field 'theFaceLayout'", LinearLayout.class);
    target.theExtraFaceLayout = Utils.findRequiredViewAsType(source, R.id.theExtraFaceLayout, "field 'theExtraFaceLayout'", LinearLayout.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterVipDialogFragment target = this.target;
    // A null target means unbind has already run, so a second call throws rather than clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the destroyed view tree from the fragment.
    target.theInputEditText = null;
    target.theKeyboardLayout = null;
    target.theConfirmButton = null;
    target.btnClear = null;
    target.theImageViewCancel = null;
    target.theProgressBar = null;
    target.theMessageTextView = null;
    target.theFaceLayout = null;
    target.theExtraFaceLayout = null;
    target.theTitleTextView = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous click classes.
    theConfirmButtonView.setOnClickListener(null);
    theConfirmButtonView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
  }
}
