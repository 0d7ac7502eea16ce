/*
 * Binds CancelTransDialogFragment's title text and two buttons from the inflated layout. Debounced
 * taps on the buttons are forwarded to onTheCancelButtonClicked and onTheConfirmButtonClicked. The
 * button views are retained so unbind can remove their listeners. unbind clears the fields and
 * throws IllegalStateException if called a second time.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class CancelTransDialogFragment_ViewBinding implements Unbinder {
    private CancelTransDialogFragment target;

    private View cancelButtonView;
    private View confirmButtonView;

    public CancelTransDialogFragment_ViewBinding(CancelTransDialogFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the quoted field when the id is absent
        // or the view has another type.
        target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
        View theCancelButton = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onTheCancelButtonClicked'");
        target.theCancelButton = Utils.castView(theCancelButton, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
        cancelButtonView = theCancelButton;
        theCancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTheCancelButtonClicked();
            }
        });
        View theConfirmButton = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(theConfirmButton, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        confirmButtonView = theConfirmButton;
        theConfirmButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTheConfirmButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CancelTransDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that a repeated unbind is caught by the null check above.
        this.target = null;

        target.theTitleTextView = null;
        target.theCancelButton = null;
        target.theConfirmButton = null;

        // Listeners are detached so the button views stop calling into a fragment whose fields are
        // now null.
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;
    }
}
