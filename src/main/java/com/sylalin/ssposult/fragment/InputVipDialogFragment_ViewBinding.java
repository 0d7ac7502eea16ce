/*
 * Connects InputVipDialogFragment's fields to the views in its layout and wires three click
 * handlers, then undoes all of it in unbind. The constructor looks up each required view by id and
 * type through ButterKnife's Utils, which throws if a view is missing or has another type. The
 * fragment keeps the resulting instance as its Unbinder and calls unbind from onDestroyView.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class InputVipDialogFragment_ViewBinding implements Unbinder {
  private InputVipDialogFragment target;

  /**
   * These three fields keep the clickable views (confirm, clear, cancel) so that unbind can detach
   * their listeners.
   */
  private View view2131296667;

  private View view2131296321;

  private View view2131296720;

  public InputVipDialogFragment_ViewBinding(final InputVipDialogFragment target, View source) {
    this.target = target;

    View view;
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    target.theKeyboardLayout = Utils.findRequiredViewAsType(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);
    // The confirm button is looked up once as a plain View, cast for the field, and kept for
    // unbind; the clear and cancel views follow the same pattern.
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    view2131296667 = view;
    // Debouncing listeners forward to the fragment methods, so a click on confirm calls
    // onTheConfirmButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onTheClearButtonClicked'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
    view2131296321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheClearButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    view2131296720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCancelImageViewClicked();
      }
    });
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.notice = Utils.findRequiredViewAsType(source, R.id.notice, "field 'notice'", TextView.class);
    target.theFaceLayout = Utils.findRequiredViewAsType(source, R.id.theFaceLayout, "field 'theFaceLayout'", LinearLayout.class);
    target.theExtraFaceLayout = Utils.findRequiredViewAsType(source, R.id.theExtraFaceLayout, "field 'theExtraFaceLayout'", LinearLayout.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    target.theOneCardCb = Utils.findRequiredViewAsType(source, R.id.theOneCardCb, "field 'theOneCardCb'", CheckBox.class);
  }

  @Override
  public void unbind() {
    InputVipDialogFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no views after onDestroyView.
    target.theInputEditText = null;
    target.theKeyboardLayout = null;
    target.theConfirmButton = null;
    target.btnClear = null;
    target.theImageViewCancel = null;
    target.theProgressBar = null;
    target.theMessageTextView = null;
    target.notice = null;
    target.theFaceLayout = null;
    target.theExtraFaceLayout = null;
    target.theTitleTextView = null;
    target.theOneCardCb = null;

    // Listeners are removed so the views no longer hold references to the fragment's handlers.
    view2131296667.setOnClickListener(null);
    view2131296667 = null;
    view2131296321.setOnClickListener(null);
    view2131296321 = null;
    view2131296720.setOnClickListener(null);
    view2131296720 = null;
  }
}
