/*
 * Generated ButterKnife binder for DeleteItemDialogFragment. The constructor writes the label and
 * both buttons into the fragment's fields and routes clicks to its two handlers. unbind undoes
 * both. Each binder instance can be unbound once only.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class DeleteItemDialogFragment_ViewBinding implements Unbinder {
    /**
     * This stays non-null between construction and unbind, and it is the flag unbind tests.
     */
    private DeleteItemDialogFragment target;

    /**
     * These keep the clicked views so their listeners can be removed after the fragment's fields
     * have already been nulled.
     */
    private View theCancelButtonView;
    private View theConfirmButtonView;

    public DeleteItemDialogFragment_ViewBinding(final DeleteItemDialogFragment target, View source) {
        this.target = target;

        // The view is required. If the layout lacks this id, ButterKnife throws instead of leaving
        // the field null.
        target.theItemNameTextView = Utils.findRequiredViewAsType(source, R.id.theItemNameTextView, "field 'theItemNameTextView'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onTheCancelButtonClicked'");
        target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
        theCancelButtonView = view;
        // DebouncingOnClickListener ignores further clicks until the next main-loop pass. This
        // sits on top of the fragment's own 500 ms isFastClick guard.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheCancelButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        theConfirmButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheConfirmButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DeleteItemDialogFragment target = this.target;
        // A second unbind throws instead of failing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared first, so any later call hits the check above.
        this.target = null;

        target.theItemNameTextView = null;
        target.theCancelButton = null;
        target.theConfirmButton = null;

        // Removing the listeners stops the anonymous classes, which hold the fragment, from
        // keeping it reachable through the views.
        theCancelButtonView.setOnClickListener(null);
        theCancelButtonView = null;
        theConfirmButtonView.setOnClickListener(null);
        theConfirmButtonView = null;
    }
}
