/*
 * Wires VipRegisterWayDialog's cancel view and its two option layouts to the matching click
 * handlers, keeping each view so unbind can detach the listeners. No view fields are set on the
 * dialog, since it binds none.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class VipRegisterWayDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings were already released.
     */
    private VipRegisterWayDialog target;

    private View view7f0901d0;
    private View view7f090289;
    private View view7f09028b;

    public VipRegisterWayDialog_ViewBinding(final VipRegisterWayDialog target, View source) {
        this.target = target;

        View view;
        // Each view is required, so a layout missing one of these ids fails here at bind time.
        view = Utils.findRequiredView(source, R.id.theImageViewCancel, "method 'onTheImageViewCancelClicked'");
        view7f0901d0 = view;
        // DebouncingOnClickListener ignores repeated clicks in quick succession, which helps keep
        // one tap from reporting a choice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onTheImageViewCancelClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.theWxLayout, "method 'onTheWxLayoutClicked'");
        view7f090289 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onTheWxLayoutClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.theZfbLayout, "method 'onTheZfbLayoutClicked'");
        view7f09028b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                target.onTheZfbLayoutClicked();
            }
        });

    }

    @Override
    public void unbind() {
        VipRegisterWayDialog target = this.target;
        // A second unbind throws rather than clearing the listeners twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }


        this.target = null;

        // Detaching the listeners drops the references they hold to the dialog.
        view7f0901d0.setOnClickListener(null);
        view7f0901d0 = null;
        view7f090289.setOnClickListener(null);
        view7f090289 = null;
        view7f09028b.setOnClickListener(null);
        view7f09028b = null;
    }
}
