/*
 * Binds BindDeviceFragment's view fields and click handlers to an inflated layout. The constructor
 * looks up each id, casts it and assigns the fragment's package-private fields. It routes taps on
 * insure, send and theImageViewCancel through DebouncingOnClickListener to the matching handler.
 * The clicked views are kept so unbind can detach their listeners, and unbind nulls every field it
 * set.
 */
package com.sylalin.ssposult.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylalin.ssposult.R;

public class BindDeviceFragment_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind, so a second unbind throws IllegalStateException.
     */
    private BindDeviceFragment target;

    /**
     * Held only so unbind can remove the listeners set in the constructor.
     */
    private View insureView;
    private View sendView;
    private View cancelImageView;

    public BindDeviceFragment_ViewBinding(BindDeviceFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException with the quoted description when the
        // id is missing or the view has another type.
        target.et_posId = Utils.findRequiredViewAsType(source, R.id.et_posId, "field 'et_posId'", EditText.class);
        target.et_msgCode = Utils.findRequiredViewAsType(source, R.id.et_msgCode, "field 'et_msgCode'", EditText.class);
        View insureRaw = Utils.findRequiredView(source, R.id.insure, "field 'insure' and method 'onTheBindButtonClicked'");
        target.insure = Utils.castView(insureRaw, R.id.insure, "field 'insure'", TextView.class);
        insureView = insureRaw;
        insureRaw.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTheBindButtonClicked();
            }
        });
        View sendRaw = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'onTheSendButtonClicked'");
        target.send = Utils.castView(sendRaw, R.id.send, "field 'send'", TextView.class);
        sendView = sendRaw;
        sendRaw.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTheSendButtonClicked();
            }
        });
        target.ck_group = Utils.findRequiredViewAsType(source, R.id.ck_group, "field 'ck_group'", RadioGroup.class);
        target.ll_sms = Utils.findRequiredViewAsType(source, R.id.ll_sms, "field 'll_sms'", RelativeLayout.class);
        // The cancel image has a click handler but no field on the fragment, so it is looked up
        // without a cast.
        View theImageViewCancel = Utils.findRequiredView(source, R.id.theImageViewCancel, "method 'onTheCancelButtonClicked'");
        cancelImageView = theImageViewCancel;
        cancelImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTheCancelButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BindDeviceFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.et_posId = null;
        target.et_msgCode = null;
        target.insure = null;
        target.send = null;
        target.ck_group = null;
        target.ll_sms = null;

        // Listeners are removed so the detached views no longer hold the fragment through the
        // anonymous classes.
        insureView.setOnClickListener(null);
        insureView = null;
        sendView.setOnClickListener(null);
        sendView = null;
        cancelImageView.setOnClickListener(null);
        cancelImageView = null;
    }
}
