/*
 * Binds IntegralDrawActivity's four view fields and its two click handlers to the views under a
 * given root, and undoes both in unbind. The one-argument constructor uses the activity's decor
 * view as the root. Each lookup throws if the id is missing or the view has the wrong type, and
 * the message names the field or method involved.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class IntegralDrawActivity_ViewBinding implements Unbinder {
    private IntegralDrawActivity target;

    private View theGotoPayView;
    private View theCancelButtonView;

    public IntegralDrawActivity_ViewBinding(IntegralDrawActivity target) {
        // Must run after setContentView, because the decor view is searched for every id.
        this(target, target.getWindow().getDecorView());
    }

    public IntegralDrawActivity_ViewBinding(IntegralDrawActivity target, View source) {
        this.target = target;

        target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
        target.theIntegralDraw = Utils.findRequiredViewAsType(source, R.id.theIntegralDraw, "field 'theIntegralDraw'", WebView.class);
        View view = Utils.findRequiredView(source, R.id.theGotoPay, "field 'theGotoPay' and method 'gotoPayLayout'");
        target.theGotoPay = Utils.castView(view, R.id.theGotoPay, "field 'theGotoPay'", LinearLayout.class);
        theGotoPayView = view;
        // DebouncingOnClickListener filters repeated clicks on top of the handler's own
        // isFastClick check, so both filters apply.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoPayLayout();
            }
        });
        target.theNavigationTitleTextView = Utils.findRequiredViewAsType(source, R.id.theNavigationTitleTextView, "field 'theNavigationTitleTextView'", TextView.class);
        // The cancel view has no field in the activity; only its listener is wired, and the view
        // is kept here so unbind can remove it.
        view = Utils.findRequiredView(source, R.id.theCancelButton, "method 'onCancelButtonClicked'");
        theCancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        IntegralDrawActivity target = this.target;
        // A second unbind throws, since the first one clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.theShopLogoImageView = null;
        target.theIntegralDraw = null;
        target.theGotoPay = null;
        target.theNavigationTitleTextView = null;

        // Removing the listeners drops the anonymous classes that hold the activity, so the views
        // no longer keep it reachable.
        theGotoPayView.setOnClickListener(null);
        theGotoPayView = null;
        theCancelButtonView.setOnClickListener(null);
        theCancelButtonView = null;
    }
}
