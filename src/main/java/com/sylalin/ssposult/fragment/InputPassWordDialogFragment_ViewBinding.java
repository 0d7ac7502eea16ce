/*
 * Binds InputPassWordDialogFragment's view fields and click handlers to a given view tree and
 * releases them in unbind. Each id is looked up in source and cast to the field's type, failing
 * with the quoted field and method names when it is missing. The cancel, clear and confirm views
 * get DebouncingOnClickListener wrappers, and this class keeps its own reference to each of them.
 * unbind nulls target's fields, then detaches and forgets those three listeners; a second call
 * throws IllegalStateException.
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

public class InputPassWordDialogFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, and that null is what makes a repeat unbind throw.
     */
    private InputPassWordDialogFragment target;

    /**
     * Held so unbind can detach the listeners installed on these views.
     */
    private View theImageViewCancelView;
    private View btnClearView;
    private View theConfirmButtonView;

    public InputPassWordDialogFragment_ViewBinding(final InputPassWordDialogFragment target, View source) {
        this.target = target;

        View theImageViewCancelView = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
        target.theImageViewCancel = Utils.castView(theImageViewCancelView, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
        this.theImageViewCancelView = theImageViewCancelView;
        // A cancel click reports the cancel to the fragment's completion block and dismisses the
        // fragment.
        theImageViewCancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheCancelImageViewClicked();
            }
        });

        target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
        target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
        target.theKeyboardLayout = Utils.findRequiredViewAsType(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);

        View btnClearView = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onTheClearButtonClicked'");
        target.btnClear = Utils.castView(btnClearView, R.id.btnClear, "field 'btnClear'", Button.class);
        this.btnClearView = btnClearView;
        // Clear goes to onTheClearButtonClicked, which only empties the field.
        btnClearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheClearButtonClicked();
            }
        });

        View theConfirmButtonView = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(theConfirmButtonView, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        this.theConfirmButtonView = theConfirmButtonView;
        // A second tap that arrives before the debouncing listener re-enables itself is ignored,
        // so a quick double tap runs one password check.
        theConfirmButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheConfirmButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        InputPassWordDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Target is cleared first, so the guard above throws on any later call.
        this.target = null;
        target.theImageViewCancel = null;
        target.theInputEditText = null;
        target.theProgressBar = null;
        target.theMessageTextView = null;
        target.theKeyboardLayout = null;
        target.btnClear = null;
        target.theConfirmButton = null;

        // Detaching the listeners means the views no longer hold the fragment through the captured
        // target.
        this.theImageViewCancelView.setOnClickListener(null);
        this.theImageViewCancelView = null;
        this.btnClearView.setOnClickListener(null);
        this.btnClearView = null;
        this.theConfirmButtonView.setOnClickListener(null);
        this.theConfirmButtonView = null;
    }
}
