/*
 * Connects CashierReportDialog to its inflated layout. It looks up each required view by id, casts
 * it into the dialog's fields, and wires the cancel image and the confirm button to the dialog's
 * click handlers. ButterKnife.bind in onCreateView creates it, and onDestroyView calls unbind,
 * which clears the fields and listeners exactly once.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class CashierReportDialog_ViewBinding implements Unbinder {

    private CashierReportDialog target;

    /**
     * Kept so that unbind can remove the click listeners set on these two views.
     */
    private View cancelView;
    private View confirmView;

    public CashierReportDialog_ViewBinding(final CashierReportDialog target, View source) {

        this.target = target;

        View view;

        // Throws if the layout lacks this id; the description string names the field and method in
        // that error.
        view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onCancelImageViewClicked'");
        target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
        cancelView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not run
        // the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelImageViewClicked();
            }
        });

        target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
        target.theDetailListView = Utils.findRequiredViewAsType(source, R.id.theDetailListView, "field 'theDetailListView'", ListView.class);

        view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheConfirmButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {

        CashierReportDialog target = this.target;
        if (target == null) {
            // target is nulled below before anything else, so a second unbind call finds null and
            // throws.
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        
        target.theImageViewCancel = null;
        target.theProgressBar = null;
        target.theMessageTextView = null;
        target.theDetailListView = null;
        target.theConfirmButton = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
