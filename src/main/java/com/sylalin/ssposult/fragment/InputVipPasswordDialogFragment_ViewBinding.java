/*
 * Wires the fragment's view fields to views in the inflated layout and attaches click listeners
 * that call the confirm, clear and cancel handlers. The constructor runs from ButterKnife.bind in
 * the fragment's onCreateView. unbind undoes both the field assignments and the listeners, and may
 * run only once.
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

public class InputVipPasswordDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null marks bindings that are already released.
   */
  private InputVipPasswordDialogFragment target;

  /**
   * Kept so unbind can detach the confirm listener; the next two fields do the same for clear and
   * cancel.
   */
  private View view7f09019b;

  private View view7f090041;

  private View view7f0901d0;

  public InputVipPasswordDialogFragment_ViewBinding(final InputVipPasswordDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing from the
    // layout or the view has another type.
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    target.theInputPassEditText = Utils.findRequiredViewAsType(source, R.id.theInputPassEditText, "field 'theInputPassEditText'", EditText.class);
    target.theKeyboardLayout = Utils.findRequiredViewAsType(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    view7f09019b = view;
    // DebouncingOnClickListener drops clicks that come too soon after a previous one, so a double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onTheClearButtonClicked'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
    view7f090041 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheClearButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    view7f0901d0 = view;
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
  }

  @Override
  public void unbind() {
    InputVipPasswordDialogFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.theInputEditText = null;
    target.theInputPassEditText = null;
    target.theKeyboardLayout = null;
    target.theConfirmButton = null;
    target.btnClear = null;
    target.theImageViewCancel = null;
    target.theProgressBar = null;
    target.theMessageTextView = null;
    target.theFaceLayout = null;
    target.theExtraFaceLayout = null;

    // Removing the listeners means the views no longer reach the target through them.
    view7f09019b.setOnClickListener(null);
    view7f09019b = null;
    view7f090041.setOnClickListener(null);
    view7f090041 = null;
    view7f0901d0.setOnClickListener(null);
    view7f0901d0 = null;
  }
}
