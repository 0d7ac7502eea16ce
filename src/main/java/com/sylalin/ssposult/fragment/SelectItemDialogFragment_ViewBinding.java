/*
 * Connects SelectItemDialogFragment's bound fields to the views of its inflated layout and
 * attaches the cancel click handler. ButterKnife.bind in onCreateView creates it, and the stored
 * unbinder releases it in onDestroyView. Each view is a required lookup, so a missing id makes
 * binding fail immediately.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class SelectItemDialogFragment_ViewBinding implements Unbinder {
    private SelectItemDialogFragment target;

    /**
     * Holds the cancel button view so unbind can detach its listener.
     */
    private View view7f09018f;

    public SelectItemDialogFragment_ViewBinding(final SelectItemDialogFragment target, View source) {
        this.target = target;

        View view;
        target.theItemGridView = Utils.findRequiredViewAsType(source, R.id.theItemGridView, "field 'theItemGridView'", GridView.class);
        view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onTheCancelButtonClicked'");
        target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
        view7f09018f = view;
        // Rapid repeat clicks are filtered here as well as by the fragment's own isFastClick
        // check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheCancelButtonClicked();
            }
        });
        target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        // The confirm view gets no handler here; the fragment sets its click listener itself in
        // multi-select mode.
        target.theConfirmButton = Utils.findRequiredViewAsType(source, R.id.theConfirmButton, "field 'theConfirmButton'", TextView.class);
        target.theNoticeTv = Utils.findRequiredViewAsType(source, R.id.theNoticeTv, "field 'theNoticeTv'", TextView.class);
        target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SelectItemDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.theItemGridView = null;
        target.theCancelButton = null;
        target.theProgressBar = null;
        target.theConfirmButton = null;
        target.theNoticeTv = null;
        target.theTitleTextView = null;

        view7f09018f.setOnClickListener(null);
        view7f09018f = null;
    }
}
