/*
 * Connects ReadCardSettingFrag's annotated fields and click handlers to views in the inflated
 * layout, and undoes that in unbind. The constructor looks up each required view by id, casts it
 * to the field's type, and wires the cancel and test views to the fragment's handlers through
 * debouncing listeners. It keeps those two views so unbind can remove their listeners. unbind
 * nulls the fragment's fields and works only once.
 */
package com.sylalin.ssposult.readcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class ReadCardSettingFrag_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second call is detected.
     */
    private ReadCardSettingFrag target;

    private View cancelView;
    private View testView;

    public ReadCardSettingFrag_ViewBinding(final ReadCardSettingFrag target, View source) {
        this.target = target;

        View view;
        // The description names the field and method and goes into the error ButterKnife raises
        // when the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.theImageViewCancel, "field 'theImageViewCancel' and method 'onTheCancelButtonClicked'");
        target.theImageViewCancel = Utils.castView(view, R.id.theImageViewCancel, "field 'theImageViewCancel'", ImageView.class);
        cancelView = view;
        // The handler called here runs its own isFastClick check as well.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheCancelButtonClicked();
            }
        });
        target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
        target.none = Utils.findRequiredViewAsType(source, R.id.none, "field 'none'", RadioButton.class);
        target.mhMi = Utils.findRequiredViewAsType(source, R.id.mh_mi, "field 'mhMi'", RadioButton.class);
        target.longFly = Utils.findRequiredViewAsType(source, R.id.longFly, "field 'longFly'", RadioButton.class);
        view = Utils.findRequiredView(source, R.id.theTest, "field 'theTest' and method 'onTheTestClicked'");
        target.theTest = Utils.castView(view, R.id.theTest, "field 'theTest'", TextView.class);
        testView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheTestClicked();
            }
        });
        target.tvCardNO = Utils.findRequiredViewAsType(source, R.id.tvCardNO, "field 'tvCardNO'", TextView.class);
        target.readRg = Utils.findRequiredViewAsType(source, R.id.readRg, "field 'readRg'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        ReadCardSettingFrag target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.theImageViewCancel = null;
        target.theTitleTextView = null;
        target.none = null;
        target.mhMi = null;
        target.longFly = null;
        target.theTest = null;
        target.tvCardNO = null;
        target.readRg = null;

        // Removing the listeners stops the views from holding references to this binding and,
        // through it, the fragment.
        cancelView.setOnClickListener(null);
        cancelView = null;
        testView.setOnClickListener(null);
        testView = null;
    }
}
