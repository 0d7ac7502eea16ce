/*
 * Connects the dialog's layout to its fields and click handlers. The constructor looks up each
 * required view in the inflated layout, stores it in the target's field, and wires three
 * DebouncingOnClickListener instances to the confirm, clear and cancel handlers. It keeps those
 * three views so that unbind can detach their listeners later. unbind is called from the
 * fragment's onDestroyView and nulls every field, which is why the fragment's async callbacks must
 * guard before touching views.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class InputSaveCardDialogFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null target marks the bindings as cleared.
     */
    private InputSaveCardDialogFragment target;

    /**
     * Kept only so unbind can remove the click listener from the confirm button.
     */
    private View view7f0800a3;
    /**
     * Kept only so unbind can remove the click listener from the clear button.
     */
    private View view7f080042;
    /**
     * Kept only so unbind can remove the click listener from the cancel image.
     */
    private View view7f080320;

    public InputSaveCardDialogFragment_ViewBinding(final InputSaveCardDialogFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired calls throw if a view is missing from the layout or has the wrong type,
        // so a layout change fails at bind time rather than later.
        target.theInputEditText = Utils.findRequiredViewAsType(source, R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
        target.theKeyboardLayout = Utils.findRequiredViewAsType(source, R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);
        view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        view7f0800a3 = view;
        // Each button's listener calls straight into the matching fragment method; the debouncing
        // base class drops repeat clicks that arrive before it resets.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheConfirmButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onTheClearButtonClicked'");
        target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
        view7f080042 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheClearButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
        target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
        view7f080320 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheCancelImageViewClicked();
            }
        });
        target.theProgressBar = Utils.findRequiredViewAsType(source, R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
        target.theFaceLayout = Utils.findRequiredViewAsType(source, R.id.theFaceLayout, "field 'theFaceLayout'", LinearLayout.class);
        target.theExtraFaceLayout = Utils.findRequiredViewAsType(source, R.id.theExtraFaceLayout, "field 'theExtraFaceLayout'", LinearLayout.class);
        target.theFaceRoot = Utils.findRequiredViewAsType(source, R.id.theFaceRoot, "field 'theFaceRoot'", LinearLayout.class);
        target.theOneCardCb = Utils.findRequiredViewAsType(source, R.id.theOneCardCb, "field 'theOneCardCb'", CheckBox.class);
    }

    @Override
    public void unbind() {
        InputSaveCardDialogFragment target = this.target;
        // A second unbind fails fast instead of silently clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.theInputEditText = null;
        target.theKeyboardLayout = null;
        target.theConfirmButton = null;
        target.btnClear = null;
        target.theImageViewCancel = null;
        target.theProgressBar = null;
        target.theMessageTextView = null;
        target.theFaceLayout = null;
        target.theExtraFaceLayout = null;
        target.theFaceRoot = null;
        target.theOneCardCb = null;

        // Removing the listeners stops the views from keeping references to the fragment after
        // teardown.
        view7f0800a3.setOnClickListener(null);
        view7f0800a3 = null;
        view7f080042.setOnClickListener(null);
        view7f080042 = null;
        view7f080320.setOnClickListener(null);
        view7f080320 = null;
    }
}
