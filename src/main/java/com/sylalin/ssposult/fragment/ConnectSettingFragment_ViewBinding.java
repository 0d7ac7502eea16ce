/*
 * Connects ConnectSettingFragment to its inflated layout for ButterKnife. The constructor finds
 * each required view by id, checks its type and stores it in the fragment's field. It wires the
 * six clickable views to handler methods through DebouncingOnClickListener and keeps those views
 * so unbind can detach them. unbind nulls every field and listener, and it works once.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sylalin.ssposult.R;

public class ConnectSettingFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind call can be detected.
   */
  private ConnectSettingFragment target;

  /**
   * The six clicked views are kept separately because the fragment fields are nulled in unbind,
   * yet their listeners still have to be removed.
   */
  private View connectButtonView;

  private View closeButtonView;

  private View checkUpdateButtonView;

  private View exitButtonView;

  private View userAgreementView;

  private View privacyView;

  /**
   * Utils.findRequiredView throws if an id is missing from the layout, so a layout lacking any of
   * these views fails at bind time, not later.
   */
  public ConnectSettingFragment_ViewBinding(final ConnectSettingFragment target, View source) {
    this.target = target;

    View view;
    target.theAddressEditText = Utils.findRequiredViewAsType(source, R.id.theAddressEditText, "field 'theAddressEditText'", EditText.class);
    // The description names both the field and the handler, so a missing-view error shows what
    // depended on it.
    view = Utils.findRequiredView(source, R.id.theConnectButton, "field 'theConnectButton' and method 'onConnectButtonClicked'");
    target.theConnectButton = Utils.castView(view, R.id.theConnectButton, "field 'theConnectButton'", Button.class);
    connectButtonView = view;
    // DebouncingOnClickListener drops clicks that come too quickly one after another, so a double
    // tap does not start two downloads or update checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConnectButtonClicked();
      }
    });
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    target.theNumberProgressBar = Utils.findRequiredViewAsType(source, R.id.theNumberProgressBar, "field 'theNumberProgressBar'", NumberProgressBar.class);
    target.theCircleProgressBar = Utils.findRequiredViewAsType(source, R.id.theCircleProgressBar, "field 'theCircleProgressBar'", ProgressBar.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    // Stored as a plain View, so no type check is done for this one.
    target.theConnectLayout = Utils.findRequiredView(source, R.id.theConnectLayout, "field 'theConnectLayout'");
    view = Utils.findRequiredView(source, R.id.theCloseButton, "field 'theCloseButton' and method 'onCloseButtonClicked'");
    target.theCloseButton = Utils.castView(view, R.id.theCloseButton, "field 'theCloseButton'", ImageButton.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theCheckUpdateButton, "field 'theCheckUpdateButton' and method 'checkUpdate'");
    target.theCheckUpdateButton = Utils.castView(view, R.id.theCheckUpdateButton, "field 'theCheckUpdateButton'", Button.class);
    checkUpdateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkUpdate();
      }
    });
    target.theVersionTextView = Utils.findRequiredViewAsType(source, R.id.theVersionTextView, "field 'theVersionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theExitButton, "field 'theExitButton' and method 'onExit'");
    target.theExitButton = Utils.castView(view, R.id.theExitButton, "field 'theExitButton'", Button.class);
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExit();
      }
    });
    target.faceTypeNoneRb = Utils.findRequiredViewAsType(source, R.id.faceTypeNoneRb, "field 'faceTypeNoneRb'", RadioButton.class);
    target.faceTypeAliRb = Utils.findRequiredViewAsType(source, R.id.faceTypeAliRb, "field 'faceTypeAliRb'", RadioButton.class);
    target.faceTypeWxRb = Utils.findRequiredViewAsType(source, R.id.faceTypeWxRb, "field 'faceTypeWxRb'", RadioButton.class);
    target.faceTypeAliWxRb = Utils.findRequiredViewAsType(source, R.id.faceTypeAliWxRb, "field 'faceTypeAliWxRb'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.cb_user_xy, "field 'cb_user_xy' and method 'onUserXYClicked'");
    target.cb_user_xy = Utils.castView(view, R.id.cb_user_xy, "field 'cb_user_xy'", TextView.class);
    userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserXYClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_private, "field 'cb_private' and method 'onPrivateClicked'");
    target.cb_private = Utils.castView(view, R.id.cb_private, "field 'cb_private'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivateClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ConnectSettingFragment target = this.target;
    // A second unbind on the same binding throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets late callbacks in the fragment see that the view is gone through
    // their null checks.
    target.theAddressEditText = null;
    target.theConnectButton = null;
    target.theMessageTextView = null;
    target.theNumberProgressBar = null;
    target.theCircleProgressBar = null;
    target.theTitleTextView = null;
    target.theConnectLayout = null;
    target.theCloseButton = null;
    target.theCheckUpdateButton = null;
    target.theVersionTextView = null;
    target.theExitButton = null;
    target.faceTypeNoneRb = null;
    target.faceTypeAliRb = null;
    target.faceTypeWxRb = null;
    target.faceTypeAliWxRb = null;
    target.cb_user_xy = null;
    target.cb_private = null;

    // Listeners are removed so the views no longer hold the fragment through the handler closures.
    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    checkUpdateButtonView.setOnClickListener(null);
    checkUpdateButtonView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
  }
}
