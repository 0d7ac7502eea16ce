/*
 * Binds the views of LossPreventionSettingFrg. ButterKnife.bind creates this class with the
 * fragment and its inflated root. The constructor looks up each required id, casts it and assigns
 * it to the matching fragment field. It also wires the cancel image to onTheCancelButtonClicked.
 * unbind clears those fields and the click listener and can run only once.
 */
package com.sylalin.ssposult.weight;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class LossPreventionSettingFrg_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private LossPreventionSettingFrg target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View cancelView;

  public LossPreventionSettingFrg_ViewBinding(final LossPreventionSettingFrg target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout. The description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelButtonClicked'");
    target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
    cancelView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before the fragment's own 500
    // ms guard in onTheCancelButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTheCancelButtonClicked();
      }
    });
    // Looks up and casts in one call. None of these views gets a listener here; the fragment
    // attaches its own in initEvent.
    target.openLossPrevention = Utils.findRequiredViewAsType(source, R.id.openLossPrevention, "field 'openLossPrevention'", CheckBox.class);
    target.cbCheckWeight = Utils.findRequiredViewAsType(source, R.id.cbCheckWeight, "field 'cbCheckWeight'", CheckBox.class);
    target.cbCheckBuzzerCtrl = Utils.findRequiredViewAsType(source, R.id.cbCheckBuzzerCtrl, "field 'cbCheckBuzzerCtrl'", CheckBox.class);
    target.subDisVal = Utils.findRequiredViewAsType(source, R.id.subDisVal, "field 'subDisVal'", TextView.class);
    target.disVal = Utils.findRequiredViewAsType(source, R.id.disVal, "field 'disVal'", TextView.class);
    target.addDisVal = Utils.findRequiredViewAsType(source, R.id.addDisVal, "field 'addDisVal'", TextView.class);
    target.cbNotWring = Utils.findRequiredViewAsType(source, R.id.cbNotWring, "field 'cbNotWring'", CheckBox.class);
    target.subNotDisVal = Utils.findRequiredViewAsType(source, R.id.subNotDisVal, "field 'subNotDisVal'", TextView.class);
    target.notDisVal = Utils.findRequiredViewAsType(source, R.id.notDisVal, "field 'notDisVal'", TextView.class);
    target.addNotDisVal = Utils.findRequiredViewAsType(source, R.id.addNotDisVal, "field 'addNotDisVal'", TextView.class);
    target.theLossPreventionSpinner = Utils.findRequiredViewAsType(source, R.id.theLossPreventionSpinner, "field 'theLossPreventionSpinner'", Spinner.class);
    target.theCurrentWeight = Utils.findRequiredViewAsType(source, R.id.theCurrentWeight, "field 'theCurrentWeight'", TextView.class);
    target.theTestWeight = Utils.findRequiredViewAsType(source, R.id.theTestWeight, "field 'theTestWeight'", TextView.class);
    target.theWarning = Utils.findRequiredViewAsType(source, R.id.theWarning, "field 'theWarning'", TextView.class);
    target.theShutDown = Utils.findRequiredViewAsType(source, R.id.theShutDown, "field 'theShutDown'", TextView.class);
    target.setTareWeight = Utils.findRequiredViewAsType(source, R.id.setTareWeight, "field 'setTareWeight'", TextView.class);
    target.exitTareWeight = Utils.findRequiredViewAsType(source, R.id.exitTareWeight, "field 'exitTareWeight'", TextView.class);
    target.setZeroWeight = Utils.findRequiredViewAsType(source, R.id.setZeroWeight, "field 'setZeroWeight'", TextView.class);
  }

  @Override
  public void unbind() {
    LossPreventionSettingFrg target = this.target;
    // A second unbind fails here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields makes the fragment's late callbacks, such as the weight update, see null
    // and skip the view.
    target.theImageViewCancel = null;
    target.openLossPrevention = null;
    target.cbCheckWeight = null;
    target.cbCheckBuzzerCtrl = null;
    target.subDisVal = null;
    target.disVal = null;
    target.addDisVal = null;
    target.cbNotWring = null;
    target.subNotDisVal = null;
    target.notDisVal = null;
    target.addNotDisVal = null;
    target.theLossPreventionSpinner = null;
    target.theCurrentWeight = null;
    target.theTestWeight = null;
    target.theWarning = null;
    target.theShutDown = null;
    target.setTareWeight = null;
    target.exitTareWeight = null;
    target.setZeroWeight = null;

    // Removing the listener stops the view from calling back into the fragment after unbinding.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
