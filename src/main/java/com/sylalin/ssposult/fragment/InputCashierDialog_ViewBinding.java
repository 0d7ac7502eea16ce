/*
 * Generated ButterKnife binder for InputCashierDialog. The constructor fills all nine view fields
 * from the inflated layout and sends clicks on the cancel icon, the clear button and the confirm
 * button to their handlers; the other six fields get no listener. Every lookup is required, so a
 * layout missing any of these ids throws during binding, inside onCreateView. unbind nulls the
 * nine fields, removes the three listeners and marks the binder as used, so a second unbind
 * throws.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class InputCashierDialog_ViewBinding implements Unbinder {
    private InputCashierDialog target;

    /**
     * These are held only so unbind can remove the click listeners after the fragment's fields are
     * nulled.
     */
    private View theImageViewCancelView;
    private View btnClearView;
    private View theConfirmButtonView;

    /**
     * Fields are filled in this order, with isShowJp last. All are set before ButterKnife.bind
     * returns, so onCreateView can use any of them.
     */
    public InputCashierDialog_ViewBinding(final InputCashierDialog target, View source) {
        this.target = target;

        View view;
        // The same lookup serves as both the field and the click source; castView then checks that
        // it really is an ImageView.
        view = Utils.findRequiredView(source, R.id.theImageViewCancel,
                "field 'theImageViewCancel' and method 'onTheCancelImageViewClicked'");
        target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel,
                "field 'theImageViewCancel'", ImageView.class);
        theImageViewCancelView = view;
        // The debouncing listener drops clicks that arrive before the next main-loop pass, so the
        // cancel handler cannot run twice from one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheCancelImageViewClicked();
            }
        });
        // These views only receive fields. The dialog drives them from its handlers and focus
        // listeners, not through click bindings.
        target.theProgressBar = Utils.findRequiredViewAsType(source,
                R.id.theProgressBar, "field 'theProgressBar'", ProgressBar.class);
        target.theMessageTextView = Utils.findRequiredViewAsType(source,
                R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
        target.theInputEditText = Utils.findRequiredViewAsType(source,
                R.id.theInputEditText, "field 'theInputEditText'", EditText.class);
        target.theInputPassEditText = Utils.findRequiredViewAsType(source,
                R.id.theInputPassEditText, "field 'theInputPassEditText'", EditText.class);
        target.theKeyboardLayout = Utils.findRequiredViewAsType(source,
                R.id.theKeyboardLayout, "field 'theKeyboardLayout'", TableLayout.class);

        view = Utils.findRequiredView(source, R.id.btnClear,
                "field 'btnClear' and method 'onTheClearButtonClicked'");
        target.btnClear = Utils.castView(view, R.id.btnClear,
                "field 'btnClear'", Button.class);
        btnClearView = view;
        // Clear gets the same debounce, but its handler only empties whichever text field has
        // focus.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheClearButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.theConfirmButton,
                "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton,
                "field 'theConfirmButton'", Button.class);
        theConfirmButtonView = view;
        // The confirm handler starts a network login, and the debounce keeps a quick double tap
        // from sending two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheConfirmButtonClicked();
            }
        });
        // The checkbox's change listener is attached by the dialog itself after binding, not here.
        target.isShowJp = Utils.findRequiredViewAsType(source,
                R.id.isShowJp, "field 'isShowJp'", CheckBox.class);
    }

    @Override
    public void unbind() {
        InputCashierDialog target = this.target;
        // Reaching this a second time throws, because the target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Each of the nine bound fields is cleared, matching the constructor one for one.
        target.theImageViewCancel = null;
        target.theProgressBar = null;
        target.theMessageTextView = null;
        target.theInputEditText = null;
        target.theInputPassEditText = null;
        target.theKeyboardLayout = null;
        target.btnClear = null;
        target.theConfirmButton = null;
        target.isShowJp = null;

        // Listeners are removed from the stored views, since the fragment's fields are already
        // null by this point.
        theImageViewCancelView.setOnClickListener(null);
        theImageViewCancelView = null;
        btnClearView.setOnClickListener(null);
        btnClearView = null;
        theConfirmButtonView.setOnClickListener(null);
        theConfirmButtonView = null;
    }
}
