/*
 * Waits for a scanned barcode and looks up the matching order. Key events that reach the dialog go
 * to a ScannerKeyEventHelper, which calls settleCode with the barcode it builds from them.
 * settleCode drops repeats that come too fast, restarts the wait timer and runs queryWxOrderBill.
 * That method shows a progress fragment while it posts a "wOrderList" general query and parses the
 * reply's "Data" array with Gson. A non-empty result opens WxOrderListDialog with the barcode and
 * the first order and closes this dialog; any other result shows an alert instead.
 */
package com.sylalin.ssposult.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspos.core.common.ScannerKeyEventHelper;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.GeneralQueryParam;
import com.sylalin.sspos.core.pojo.GeneralQueryRequest;
import com.sylalin.sspos.core.pojo.OrderBillWeiXin;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.ssposult.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScanWxOrderDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    Unbinder unbinder;

    /**
     * Created with the instance, so the helper holds a method reference to this dialog's
     * settleCode and calls back into it when it has a barcode.
     */
    private ScannerKeyEventHelper scannerKeyEventHelper = new ScannerKeyEventHelper(this::settleCode);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        final View v = inflater.inflate(R.layout.dialog_scan_wx_order, container, false);
        unbinder = ButterKnife.bind(this, v);

        // The cancel icon closes the dialog without checking for saved state, so a tap after
        // onSaveInstanceState does not throw.
        theImageViewCancel.setOnClickListener(view -> dismissAllowingStateLoss());

        // Hardware key input such as a scanner's arrives at the dialog window, so the listener
        // goes on the dialog rather than on the view.
        getDialog().setOnKeyListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.460, 0.448, 0.761);

        // 启动超时Timer
        startWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound field; a second unbind on the same binding throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        scannerKeyEventHelper.analysisKeyEvent(event);
        // Returning false leaves every event unconsumed, so default key handling such as back
        // still reaches the dialog.
        return false;
    }

    @Override
    public void settleCode(String barcode) {
        // 防快速点击
        if (LimitClickUtil.isFastClick(500L)) {
            // When LimitClickUtil reports a call inside the 500 ms window, the scan is dropped
            // before the timer restart and the query.
            return;
        }

        // 启动超时Timer
        startWaitTimer();

        // A null or empty barcode only restarts the timer and sends no request.
        if (!TextUtils.isEmpty(barcode)) {
            this.queryWxOrderBill(getActivity(), barcode, (isSuccess, wOrder, message) -> {
                // The size check makes get(0) safe; any orders after the first are not passed on.
                if (isSuccess && wOrder != null && wOrder.size() > 0) {
                    WxOrderListDialog dialog = new WxOrderListDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("barcode",barcode);
                    bundle.putParcelable("wOrder", wOrder.get(0));
                    dialog.setArguments(bundle);

                    dialog.show(getFragmentManager(), null);

                    // The next dialog is shown first and this one dismissed afterwards, so the
                    // fragment manager is still reachable when show is called.
                    dismissAllowingStateLoss();
                } else {
                    // After a successful reply with an empty list, message is null, because the
                    // success path passes null.
                    SylalinAlertDialog.show(getActivity(), "订单未找到", message);
                }
            });
        }
    }

    public void queryWxOrderBill(Activity activity, String billNo, AsyncCompleteBlock<ArrayList<OrderBillWeiXin>> onComplete) {
        // The progress fragment is dismissed in the HTTP callback before any result is handled, on
        // success, server failure and parse failure alike.
        ProgressFragment progressFragmentSendMail = ProgressFragment.show(activity, getString(R.string.please_waiting));

        GeneralQueryRequest request = new GeneralQueryRequest("wOrderList");
        request.addParam(new GeneralQueryParam("billNo", billNo));

        Http.asyncPostWithEncryption(
                activity,
                WebApi.fullApi("call/GeneralQuery/Request"),
                request.toJson(),
                true,
                (code, json, message) -> {
                    if (progressFragmentSendMail != null) {
                        progressFragmentSendMail.dismiss();
                    }

                    if (code == HttpResultCode.SUCCESS) {
                        // 解析返回的JSON
                        ArrayList<OrderBillWeiXin> wOrderList;
                        try {
                            // A missing or non-array "Data" throws inside the try, and the
                            // exception's message is then reported as a failure.
                            JSONArray dataArray = json.getJSONArray("Data");
                            Gson gson = new Gson();
                            wOrderList = gson.fromJson(dataArray.toString(), new TypeToken<List<OrderBillWeiXin>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();

                            onComplete.onComplete(false, null, e.getLocalizedMessage());
                            return;
                        }

                        // The callback gets a new ArrayList holding the parsed orders.
                        onComplete.onComplete(true, new ArrayList<>(wOrderList), null);
                    } else {
                        // A non-success code passes on the message from the HTTP layer.
                        onComplete.onComplete(false, null, message);
                    }
                }
        );
    }
}
