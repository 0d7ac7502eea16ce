/*
 * Generated ButterKnife binder for InputGiftPayDialogFragment. The constructor fills seven view
 * fields on that fragment and routes clicks on the confirm button, the clear button and the cancel
 * icon to its onTheConfirmButtonClicked, onTheClearButtonClicked and onTheCancelImageViewClicked
 * handlers. Every lookup is required, so a missing id throws during binding. unbind nulls the
 * seven fields, removes the three listeners and clears the target, so a second call throws
 * IllegalStateException.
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

public class InputGiftPayDialogFragment_ViewBinding implements Unbinder {
    /**
     * This is non-null from construction until unbind, and unbind uses it as its single-use flag.
     */
    private InputGiftPayDialogFragment target;

    /**
     * These keep the clickable views so unbind can detach their listeners after the fragment's
     * fields are nulled.
     */
    private View theConfirmButtonView;
    private View btnClearView;
    private View theImageViewCancelView;

    public InputGiftPayDialogFragment_ViewBinding(final InputGiftPayDialogFragment target, View source) {
        this.target = target;

        // These are plain field bindings. castView and findRequiredViewAsType throw if the view is
        // missing or has the wrong type.
        target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
        target.theKeyboardLayout = Utils.findRequiredViewAsType(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);

        View view;
        view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        theConfirmButtonView = view;
        // Debounced listeners drop a second click that lands before the next main-loop pass.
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

        // The progress bar and message label get fields only; no click routing is set up for them.
        target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        InputGiftPayDialogFragment target = this.target;
        // This guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // All seven fields are cleared, so the fragment holds no view references after its view is
        // destroyed.
        target.theInputEditText = null;
        target.theKeyboardLayout = null;
        target.theConfirmButton = null;
        target.btnClear = null;
        target.theImageViewCancel = null;
        target.theProgressBar = null;
        target.theMessageTextView = null;

        // The listeners, which capture the fragment, are detached from the stored views before
        // those references are dropped.
        theConfirmButtonView.setOnClickListener(null);
        theConfirmButtonView = null;
        btnClearView.setOnClickListener(null);
        btnClearView = null;
        theImageViewCancelView.setOnClickListener(null);
        theImageViewCancelView = null;
    }
}
