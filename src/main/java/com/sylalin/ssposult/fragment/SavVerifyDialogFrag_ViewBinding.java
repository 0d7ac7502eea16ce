/*
 * Looks up the views of the verify dialog's layout by id and stores each in a field of the
 * SavVerifyDialogFrag passed in. It also wires six clickable views to the fragment's handler
 * methods through ButterKnife's debouncing listeners. The constructor does all binding at once.
 * unbind reverses it by nulling the fragment's fields and detaching the six listeners. Each
 * clickable view is also kept in a private field of this object so unbind can reach it later, and
 * unbind may run only once per binding.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SavVerifyDialogFrag_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bound views; unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private SavVerifyDialogFrag target;

  /**
   * Kept only so unbind can detach this view's listener; the same holds for the five View fields
   * below.
   */
  private View theImageViewCancelView;

  private View theConfirmButtonView;

  private View theReQueryButtonView;

  private View theVerifyButtonView;

  private View theBackButtonView;

  private View theVerifyButton1View;

  /**
   * The source view must contain every id listed here. findRequiredView and findRequiredViewAsType
   * stop with an exception naming the field or method when an id is missing, and a view of the
   * wrong class fails the cast the same way.
   */
  public SavVerifyDialogFrag_ViewBinding(final SavVerifyDialogFrag target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, so a missing view reports both in the
    // error.
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onCancelImageViewClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    theImageViewCancelView = view;
    // The anonymous listener captures target, so the fragment stays reachable from this view until
    // unbind removes it. DebouncingOnClickListener ignores a click, on any debouncing listener,
    // that arrives before the main thread runs the re-enable step posted by the last accepted
    // click, so a quick double tap calls onCancelImageViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageViewClicked();
      }
    });
    // Views without a handler are found and cast in one step by findRequiredViewAsType and are not
    // kept in this binding.
    target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    theConfirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    target.theQueryLayout = Utils.findRequiredViewAsType(source, R.id.theQueryLayout, "field 'theQueryLayout'", LinearLayout.class);
    target.theVipNoTextView = Utils.findRequiredViewAsType(source, R.id.theVipNoTextView, "field 'theVipNoTextView'", TextView.class);
    target.theVipNameTextView = Utils.findRequiredViewAsType(source, R.id.theVipNameTextView, "field 'theVipNameTextView'", TextView.class);
    target.thePhoneTextView = Utils.findRequiredViewAsType(source, R.id.thePhoneTextView, "field 'thePhoneTextView'", TextView.class);
    target.theAccTextView = Utils.findRequiredViewAsType(source, R.id.theAccTextView, "field 'theAccTextView'", TextView.class);
    target.theDepositTextView = Utils.findRequiredViewAsType(source, R.id.theDepositTextView, "field 'theDepositTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theReQueryButton, "field 'theReQueryButton' and method 'onTheReQueryButtonClicked'");
    target.theReQueryButton = Utils.castView(view, R.id.theReQueryButton, "field 'theReQueryButton'", Button.class);
    theReQueryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheReQueryButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theVerifyButton, "field 'theVerifyButton' and method 'onTheVerifyButtonClicked'");
    target.theVerifyButton = Utils.castView(view, R.id.theVerifyButton, "field 'theVerifyButton'", Button.class);
    theVerifyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheVerifyButtonClicked();
      }
    });
    target.theInfoLayout = Utils.findRequiredViewAsType(source, R.id.theInfoLayout, "field 'theInfoLayout'", RelativeLayout.class);
    target.theVipNoTextView1 = Utils.findRequiredViewAsType(source, R.id.theVipNoTextView1, "field 'theVipNoTextView1'", TextView.class);
    // Despite their TextView names, these four amount and voucher fields are bound as EditText, so
    // the layout must put EditText views at these ids or binding fails.
    target.thePayAmtTextView = Utils.findRequiredViewAsType(source, R.id.thePayAmtTextView, "field 'thePayAmtTextView'", EditText.class);
    target.theVoucherNOTextView = Utils.findRequiredViewAsType(source, R.id.theVoucherNOTextView, "field 'theVoucherNOTextView'", EditText.class);
    target.theRechargeAmountTextView = Utils.findRequiredViewAsType(source, R.id.theRechargeAmountTextView, "field 'theRechargeAmountTextView'", EditText.class);
    target.theRebateAmountTextView = Utils.findRequiredViewAsType(source, R.id.theRebateAmountTextView, "field 'theRebateAmountTextView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.theBackButton, "field 'theBackButton' and method 'onTheBackButtonClicked'");
    target.theBackButton = Utils.castView(view, R.id.theBackButton, "field 'theBackButton'", Button.class);
    theBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackButtonClicked();
      }
    });
    // theVerifyButton1 is bound apart from theVerifyButton and calls its own handler,
    // onTheVerifyButton1Clicked.
    view = Utils.findRequiredView(source, R.id.theVerifyButton1, "field 'theVerifyButton1' and method 'onTheVerifyButton1Clicked'");
    target.theVerifyButton1 = Utils.castView(view, R.id.theVerifyButton1, "field 'theVerifyButton1'", Button.class);
    theVerifyButton1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheVerifyButton1Clicked();
      }
    });
    target.theVerifyInfoLayout = Utils.findRequiredViewAsType(source, R.id.theVerifyInfoLayout, "field 'theVerifyInfoLayout'", RelativeLayout.class);
  }

  /**
   * Clears target before anything else, so a second call throws IllegalStateException instead of
   * reaching the view fields already set to null.
   */
  @Override
  public void unbind() {
    SavVerifyDialogFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the fragment stop holding the old view hierarchy.
    target.theImageViewCancel = null;
    target.theProgressBar = null;
    target.theMessageTextView = null;
    target.theInputEditText = null;
    target.theConfirmButton = null;
    target.theQueryLayout = null;
    target.theVipNoTextView = null;
    target.theVipNameTextView = null;
    target.thePhoneTextView = null;
    target.theAccTextView = null;
    target.theDepositTextView = null;
    target.theReQueryButton = null;
    target.theVerifyButton = null;
    target.theInfoLayout = null;
    target.theVipNoTextView1 = null;
    target.thePayAmtTextView = null;
    target.theVoucherNOTextView = null;
    target.theRechargeAmountTextView = null;
    target.theRebateAmountTextView = null;
    target.theBackButton = null;
    target.theVerifyButton1 = null;
    target.theVerifyInfoLayout = null;

    // Removing each listener breaks the link from the view back to the fragment formed by the
    // listener's captured target; each view field is then nulled so this binding holds no views
    // either.
    theImageViewCancelView.setOnClickListener(null);
    theImageViewCancelView = null;
    theConfirmButtonView.setOnClickListener(null);
    theConfirmButtonView = null;
    theReQueryButtonView.setOnClickListener(null);
    theReQueryButtonView = null;
    theVerifyButtonView.setOnClickListener(null);
    theVerifyButtonView = null;
    theBackButtonView.setOnClickListener(null);
    theBackButtonView = null;
    theVerifyButton1View.setOnClickListener(null);
    theVerifyButton1View = null;
  }
}
