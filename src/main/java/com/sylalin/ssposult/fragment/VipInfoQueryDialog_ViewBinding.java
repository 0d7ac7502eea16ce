/*
 * Connects VipInfoQueryDialog to its inflated layout. The constructor finds each required view by
 * id, casts it to the field's type and stores it on the dialog, then wires four clickable views to
 * the dialog's handler methods. It keeps the target and each clickable view in fields so unbind
 * can later clear the dialog's view fields and detach every listener; the dialog calls unbind from
 * onDestroyView.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

/**
 * Implements Unbinder so the dialog can hold it in its unbinder field and release it through that
 * interface.
 */
public class VipInfoQueryDialog_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the bindings as already
     * released.
     */
    private VipInfoQueryDialog target;

    /**
     * These four fields keep the views that received click listeners, only so that unbind can
     * remove those listeners.
     */
    private View view7f09019b;
    private View view7f090228;
    private View view7f0901d0;
    private View view7f090041;

    /**
     * Every lookup is required, so a missing id or a wrong view type fails here at bind time
     * rather than later when the field is used.
     */
    public VipInfoQueryDialog_ViewBinding(final VipInfoQueryDialog target, View source) {
        this.target = target;

        target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
        target.theGuideTextView = Utils.findRequiredViewAsType(source, R.id.theGuideTextView, "field 'theGuideTextView'", TextView.class);
        target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
        target.theQueryLayout = Utils.findRequiredViewAsType(source, R.id.theQueryLayout, "field 'theQueryLayout'", LinearLayout.class);
        target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
        // Bound as a plain View, so no cast is applied.
        target.theKeyboardLayout = Utils.findRequiredView(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'");
        View view;
        // The confirm button is found once and used both as a field and as a click target; the
        // description names both uses so a failed lookup reports each.
        view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        view7f09019b = view;
        // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, which
        // helps keep a double tap on confirm from starting two queries.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheConfirmButtonClicked();
            }
        });

        target.theInfoLayout = Utils.findRequiredViewAsType(source, R.id.theInfoLayout, "field 'theInfoLayout'", RelativeLayout.class);
        target.theVipNoTextView = Utils.findRequiredViewAsType(source, R.id.theVipNoTextView, "field 'theVipNoTextView'", TextView.class);
        target.theVipNameTextView = Utils.findRequiredViewAsType(source, R.id.theVipNameTextView, "field 'theVipNameTextView'", TextView.class);
        target.thePhoneTextView = Utils.findRequiredViewAsType(source, R.id.thePhoneTextView, "field 'thePhoneTextView'", TextView.class);
        target.theAccTextView = Utils.findRequiredViewAsType(source, R.id.theAccTextView, "field 'theAccTextView'", TextView.class);
        target.theDepositTextView = Utils.findRequiredViewAsType(source, R.id.theDepositTextView, "field 'theDepositTextView'", TextView.class);
        target.theOneCardCb = Utils.findRequiredViewAsType(source, R.id.theOneCardCb, "field 'theOneCardCb'", CheckBox.class);


        // The cancel, clear and re-query views have no field on the dialog, so they are found
        // without a cast and kept only in this class.
        view = Utils.findRequiredView(source, R.id.theImageViewCancel, "method 'onCancelImageViewClicked'");
        view7f0901d0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onCancelImageViewClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnClear, "method 'onClearButtonClicked'");
        view7f090041 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onClearButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.theReQueryButton, "method 'onTheReQueryButtonClicked'");
        view7f090228 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onTheReQueryButtonClicked();
            }
        });

    }

    @Override
    public void unbind() {
        // A second call throws, so unbind must run exactly once per binding.
        VipInfoQueryDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }


        // The target is cleared first, so any later call fails the null check above.
        this.target = null;
        target.theTitleTextView = null;
        target.theGuideTextView = null;
        target.theProgressBar = null;
        target.theMessageTextView = null;
        target.theQueryLayout = null;
        target.theInputEditText = null;
        target.theKeyboardLayout = null;
        target.theConfirmButton = null;
        target.theInfoLayout = null;
        target.theVipNoTextView = null;
        target.theVipNameTextView = null;
        target.thePhoneTextView = null;
        target.theAccTextView = null;
        target.theDepositTextView = null;
        target.theOneCardCb = null;

        // Removing the listeners drops the references to the dialog that the anonymous listener
        // classes hold.
        view7f09019b.setOnClickListener(null);
        view7f09019b = null;

        view7f0901d0.setOnClickListener(null);
        view7f0901d0 = null;
        view7f090041.setOnClickListener(null);
        view7f090041 = null;
        view7f090228.setOnClickListener(null);
        view7f090228 = null;
    }
}
