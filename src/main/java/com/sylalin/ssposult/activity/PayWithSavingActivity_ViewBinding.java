/*
 * Wires a PayWithSavingActivity's views into its fields and sends clicks on four of them to the
 * activity's handler methods, then undoes that wiring on unbind. The constructor looks up each
 * required view by id under a root view, casts it to the field's type and assigns it to the
 * target. The four clickable views also get a DebouncingOnClickListener and are kept in fields
 * here so that unbind can detach those listeners. unbind clears the target first, nulls every
 * bound field, then removes the four listeners, so a second call throws.
 */
package com.sylalin.ssposult.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.ThrottledButton;

public class PayWithSavingActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null means the bindings are already cleared.
     */
    private PayWithSavingActivity target;

    /**
     * Holds the cancel button view so unbind can remove its listener; the next three view fields
     * do the same for the promotion text, pay-now and recharge views.
     */
    private View view7f09018f;

    private View view7f09021f;

    private View view7f09020b;

    private View view7f09022c;

    public PayWithSavingActivity_ViewBinding(PayWithSavingActivity target) {
        // Searches from the window's decor view, so every id is looked up across the whole window;
        // the content view must already be set, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public PayWithSavingActivity_ViewBinding(final PayWithSavingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description when the id is absent, so a layout missing
        // any of these views fails at bind time instead of leaving a null field.
        view = Utils.findRequiredView(source, R.id.theCancelButton, "field 'theCancelButton' and method 'onCancelButtonClicked'");
        target.theCancelButton = Utils.castView(view, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
        view7f09018f = view;
        // The debouncing listener drops further clicks that arrive before it re-enables itself on
        // the main thread, so a fast double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelButtonClicked();
            }
        });
        // Views with no click handler use findRequiredViewAsType, which does the lookup and the
        // cast in one step.
        target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
        target.theAmtTextView = Utils.findRequiredViewAsType(source, R.id.theAmtTextView, "field 'theAmtTextView'", TextView.class);
        target.theShopLogoImageView = Utils.findRequiredViewAsType(source, R.id.theShopLogoImageView, "field 'theShopLogoImageView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.thePromotionTextView, "field 'thePromotionTextView' and method 'onPromotionTextViewClicked'");
        target.thePromotionTextView = Utils.castView(view, R.id.thePromotionTextView, "field 'thePromotionTextView'", TextView.class);
        view7f09021f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPromotionTextViewClicked();
            }
        });
        target.theSrcPriceTextView = Utils.findRequiredViewAsType(source, R.id.theSrcPriceTextView, "field 'theSrcPriceTextView'", TextView.class);
        target.theShouldPayTextView = Utils.findRequiredViewAsType(source, R.id.theShouldPayTextView, "field 'theShouldPayTextView'", TextView.class);
        target.theNoTextView = Utils.findRequiredViewAsType(source, R.id.theNoTextView, "field 'theNoTextView'", TextView.class);
        target.theResidualAmtTextView = Utils.findRequiredViewAsType(source, R.id.theResidualAmtTextView, "field 'theResidualAmtTextView'", TextView.class);
        target.theGiftAmtTextView = Utils.findRequiredViewAsType(source, R.id.theGiftAmtTextView, "field 'theGiftAmtTextView'", TextView.class);
        target.theChangeActivityTextView = Utils.findRequiredViewAsType(source, R.id.theChangeActivityTextView, "field 'theChangeActivityTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.thePayNowButton, "field 'thePayNowButton' and method 'onPayNowButtonClicked'");
        // castView throws if the layout element is not a ThrottledButton or a subclass of it.
        target.thePayNowButton = Utils.castView(view, R.id.thePayNowButton, "field 'thePayNowButton'", ThrottledButton.class);
        view7f09020b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPayNowButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theRechargeButton, "field 'theRechargeButton' and method 'onTheRechargeButtonClicked'");
        target.theRechargeButton = Utils.castView(view, R.id.theRechargeButton, "field 'theRechargeButton'", Button.class);
        view7f09022c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheRechargeButtonClicked();
            }
        });
        target.theTitleImageView = Utils.findRequiredViewAsType(source, R.id.theTitleImageView, "field 'theTitleImageView'", ImageView.class);
        // The cast follows the field's declared LinearLayout type, so the layout must use that
        // class or a subclass.
        target.rlSpecial = Utils.findRequiredViewAsType(source, R.id.rlSpecial, "field 'rlSpecial'", LinearLayout.class);
        target.theSpecialAmt = Utils.findRequiredViewAsType(source, R.id.theSpecialAmt, "field 'theSpecialAmt'", TextView.class);
        target.theSpecialDetail = Utils.findRequiredViewAsType(source, R.id.theSpecialDetail, "field 'theSpecialDetail'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and this.target is cleared before the fields are nulled,
        // so a repeat call hits the null check and throws.
        PayWithSavingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.theCancelButton = null;
        target.theProgressBar = null;
        target.theTitleTextView = null;
        target.theAmtTextView = null;
        target.theShopLogoImageView = null;
        target.thePromotionTextView = null;
        target.theSrcPriceTextView = null;
        target.theShouldPayTextView = null;
        target.theNoTextView = null;
        target.theResidualAmtTextView = null;
        target.theGiftAmtTextView = null;
        target.theChangeActivityTextView = null;
        target.thePayNowButton = null;
        target.theRechargeButton = null;
        target.theTitleImageView = null;
        target.rlSpecial = null;
        target.theSpecialAmt = null;
        target.theSpecialDetail = null;

        // Removing each listener drops the anonymous listener's captured reference to the
        // activity, so these views no longer keep it reachable.
        view7f09018f.setOnClickListener(null);
        view7f09018f = null;
        view7f09021f.setOnClickListener(null);
        view7f09021f = null;
        view7f09020b.setOnClickListener(null);
        view7f09020b = null;
        view7f09022c.setOnClickListener(null);
        view7f09022c = null;
    }
}
