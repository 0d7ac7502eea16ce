/*
 * Dialog that binds or unbinds this device for a staff member through Rect.staffBindDevice, with a
 * radio group choosing the mode. Binding sends the et_posId text with the fixed arguments "1" and
 * "999999". On success it stores the returned SCODE and POSID in the ApplicationEx statics.
 * Unbinding needs an SMS code, requested with the send button for the stored sCode; on success it
 * deletes the local bind file, clears both statics and closes. Every request shows a
 * ProgressFragment that its callback dismisses first, and the countdown runs from onResume until
 * onStop.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.util.Rect;
import com.sylalin.ssposult.util.StaffBindFileUtil;

/**
 * desc: 员工资金绑定设备
 */

public class BindDeviceFragment extends BaseDialogFragment {
    @BindView(R.id.et_posId)
    EditText et_posId;
    @BindView(R.id.et_msgCode)
    EditText et_msgCode;
    @BindView(R.id.insure)
    TextView insure;
    @BindView(R.id.send)
    TextView send;
    @BindView(R.id.ck_group)
    RadioGroup ck_group;
    @BindView(R.id.ll_sms)
    RelativeLayout ll_sms;
    /**
     * Starts true, so the bind path is taken until the unbind radio is checked; the same listener
     * shows or hides the SMS row.
     */
    private boolean isBind = true;

    private ProgressFragment mProgressFragment;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View view = inflater.inflate(R.layout.dialog_device_bind, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Pre-fills the position ID stored by an earlier bind, leaving the layout's value when
        // none is stored.
        String sPostId = ApplicationEx.sPostId;
        if (!TextUtils.isEmpty(sPostId)) {
            et_posId.setText(sPostId);
        }
        ck_group.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.ck_bind:
                    isBind = true;
                    ll_sms.setVisibility(View.GONE);
                    break;
                case R.id.ck_unbind:
                    isBind = false;
                    ll_sms.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        });
        return view;
    }

    @OnClick(R.id.theImageViewCancel)
    public void onTheCancelButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        dismissAllowingStateLoss();
    }

    /**
     * Returns early when LimitClickUtil.isFastClick(500) reports a repeated tap, so no second
     * request starts.
     */
    @OnClick(R.id.insure)
    public void onTheBindButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        if (isBind) {
            mProgressFragment = ProgressFragment.show(getActivity(), "正在绑定设备...");
            Rect.staffBindDevice("1", "999999", "", et_posId.getText().toString(), (b, r, m) -> {
                mProgressFragment.dismissAllowingStateLoss();
                if (b) {
                    String temp = "";
                    // An empty SCODE still counts as success, but leaves the statics untouched and
                    // appends a note to contact the administrator.
                    if (!TextUtils.isEmpty(r.SCODE)) {
                        ApplicationEx.sCode = r.SCODE;
                        ApplicationEx.sPostId = r.POSID;
                    } else {
                        temp = "：软标识为空，请联系管理员";
                    }
                    SylalinAlertDialog.show(getActivity(), "设备绑定", "设备绑定成功".concat(temp));
                } else {
                    SylalinAlertDialog.show(getActivity(), "设备绑定失败", m);
                }
            });
        } else {
            String code = et_msgCode.getText().toString();
            String sCode = ApplicationEx.sCode;

            // Both the typed SMS code and a stored sCode are checked before any request, so no
            // progress dialog opens on missing input.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(sCode)) {
                Toast.makeText(getActivity(), "设备未绑定，请联系管理员", Toast.LENGTH_SHORT).show();
                return;
            }
            mProgressFragment = ProgressFragment.show(getActivity(), "正在解绑设备...");
            Rect.staffBindDevice("2", code, sCode, et_posId.getText().toString(), (b, r, m) -> {
                mProgressFragment.dismissAllowingStateLoss();
                if (b) {
                    Toast.makeText(getActivity(), "设备解绑成功", Toast.LENGTH_SHORT).show();
                    //删除本地标识文件
                    StaffBindFileUtil.deleteFile();
                    // Cleared after the file is deleted, so later send or unbind attempts report
                    // the device as unbound.
                    ApplicationEx.sCode = "";
                    ApplicationEx.sPostId = "";
                    dismissAllowingStateLoss();
                } else {
                    SylalinAlertDialog.show(getActivity(), "设备绑定失败", m);
                }
            });
        }
    }

    @OnClick(R.id.send)
    public void onTheSendButtonClicked() {
        if (LimitClickUtil.isFastClick(500)) {
            return;
        }
        // The SMS request is keyed by the stored sCode, so it is refused with a toast until a bind
        // has stored one.
        String sCode = ApplicationEx.sCode;
        if (TextUtils.isEmpty(sCode)) {
            Toast.makeText(getActivity(), "设备未绑定，请联系管理员", Toast.LENGTH_SHORT).show();
        } else {
            mProgressFragment = ProgressFragment.show(getActivity(), "正在发送短信...");
            Rect.unbindSms(et_posId.getText().toString(), sCode, (b, r, m) -> {
                mProgressFragment.dismissAllowingStateLoss();
                if (b) {
                    Toast.makeText(getActivity(), "短息发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    SylalinAlertDialog.show(getActivity(), "短息发送失败", m);
                }
            });
        }
    }


    /**
     * Clears the ButterKnife bindings and click listeners; the view fields are null afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Normally 0.8815 by 0.4 of the screen, or 0.448 by 0.65 when ExtFunc.isHp is true. The
        // countdown restarts on every resume, and stopWaitTimer in onStop ends it.
        setWh(0.8815, 0.4, 0.448, 0.65);
        startWaitTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }
}
