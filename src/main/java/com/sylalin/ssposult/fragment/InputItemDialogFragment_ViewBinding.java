/*
 * Wires InputItemDialogFragment's view fields and click handlers to a given view tree, and undoes
 * that wiring in unbind. The constructor finds each id in source, casts it to the field's type and
 * stores it on target. For the three clickable views, this class also keeps its own reference so
 * unbind can later detach their listeners. unbind works once: it nulls target's fields and
 * detaches the listeners, and a second call throws.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class InputItemDialogFragment_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; a null here marks the bindings as already released.
     */
    private InputItemDialogFragment target;

    /**
     * Kept only so unbind can remove the click listeners installed on these views.
     */
    private View theConfirmButtonView;
    private View btnClearView;
    private View theImageViewCancelView;

    public InputItemDialogFragment_ViewBinding(final InputItemDialogFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent from source or has another type; the
        // quoted text names the field in that error.
        target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
        target.theKeyboardLayout = Utils.findRequiredViewAsType(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);

        View theConfirmButtonView = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(theConfirmButtonView, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        this.theConfirmButtonView = theConfirmButtonView;
        // DebouncingOnClickListener ignores a repeat click that arrives before it re-enables
        // itself, so a quick double tap on confirm starts one lookup.
        theConfirmButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheConfirmButtonClicked();
            }
        });

        // The clear button is wired to onTheCancelButtonClicked, which only empties the input.
        View btnClearView = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onTheCancelButtonClicked'");
        target.btnClear = Utils.castView(btnClearView, R.id.btnClear, "field 'btnClear'", Button.class);
        this.btnClearView = btnClearView;
        btnClearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheCancelButtonClicked();
            }
        });

        View theImageViewCancelView = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
        target.theImageViewCancel = Utils.castView(theImageViewCancelView, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
        this.theImageViewCancelView = theImageViewCancelView;
        theImageViewCancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheCancelImageViewClicked();
            }
        });

        target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        InputItemDialogFragment target = this.target;
        // Guards against a second unbind, which would otherwise reach the already-nulled listener
        // views below.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.theInputEditText = null;
        target.theKeyboardLayout = null;
        target.theConfirmButton = null;
        target.btnClear = null;
        target.theImageViewCancel = null;
        target.theProgressBar = null;
        target.theMessageTextView = null;

        // Removing the listeners drops the anonymous classes that capture target, so these views
        // no longer reach the fragment.
        this.theConfirmButtonView.setOnClickListener(null);
        this.theConfirmButtonView = null;
        this.btnClearView.setOnClickListener(null);
        this.btnClearView = null;
        this.theImageViewCancelView.setOnClickListener(null);
        this.theImageViewCancelView = null;
    }
}
