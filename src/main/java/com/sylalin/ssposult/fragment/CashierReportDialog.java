/*
 * Shows a cashier reconciliation dialog. On creation it asks the server for the current operator's
 * reconciliation period and line items, and lists them. Confirm posts that period back; when the
 * server answers with Code 0, it prints the same lines as a receipt, reports success through the
 * completion block and closes. Cancel reports false through the block and closes. mItems carries
 * the lines from the query to the print step, and mStartTime/mEndTime carry the period from the
 * query to the confirm request. A wait timer is started in onResume and stopped in onStop, and it
 * is paused while the confirm request is pending.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.VerifyPayBillInfo;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.TextLabelAdapter;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.sylalin.ssposult.printer.PrinterUtils;
import com.sylalin.ssposult.printer.SedSdkUtil;
import com.sylalin.ssposult.util.Rect;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashierReportDialog extends BaseDialogFragment {

    /**
     * Display lines for both the list and the printed receipt. They are rebuilt on each successful
     * query and include marker lines (title, separators, end mark) that reportPrint recognises by
     * their text.
     */
    private ArrayList<String> mItems = new ArrayList<String>();
    private TextLabelAdapter mAdapter;

    private String mStartTime;
    private String mEndTime;
    private AsyncCompleteBlockWithParcelable<String> mCompleteBlock;
    Unbinder unbinder;

    @BindView(R.id.theImageViewCancel) ImageView theImageViewCancel;
    @BindView(R.id.theProgressBar) ProgressBar theProgressBar;
    @BindView(R.id.theMessageTextView) TextView theMessageTextView;
	@BindView(R.id.theDetailListView) ListView theDetailListView;
    @BindView(R.id.theConfirmButton) Button theConfirmButton;

    public CashierReportDialog() {

    }

	/**
	 * The completion block travels in the arguments Bundle under "completeBlock" and is read back
	 * in onCreateView. A fragment recreated by the system keeps its arguments, so the block
	 * survives recreation.
	 */
	public static CashierReportDialog newInstance(AsyncCompleteBlockWithParcelable<String> completeBlock) {

        final Bundle args = new Bundle();
        args.putParcelable("completeBlock", completeBlock);

        final CashierReportDialog dialog = new CashierReportDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupTheme();

        View view = inflater.inflate(R.layout.dialog_cashier_report, container, false);
        unbinder = ButterKnife.bind(this, view);

        final Bundle bundle = getArguments();

        if (bundle != null) {
            mCompleteBlock = bundle.getParcelable("completeBlock");
            super.mCompleteBlock = mCompleteBlock;
        }

        // Starts with an empty adapter so the list is valid before the asynchronous query returns;
        // a successful query replaces it with one over mItems.
        mAdapter = new TextLabelAdapter(getActivity(), new ArrayList<>());
        theDetailListView.setAdapter(mAdapter);

        // Must run after ButterKnife.bind, because reportQuery writes to the bound views straight
        // away.
        reportQuery();

        // Logging errors are swallowed so that they cannot stop the dialog from opening.
        try {
            DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "进入收银对账界面");
        } catch (Exception ex) {
        }

        Rect.checkOnline(getActivity(), this);

        return view;
    }

    @Override
    public void onStart() {

        super.onStart();
        Rect.checkDateTime(getActivity());
    }

    /**
     * Fetches the report for the current operator, fills mItems and keeps the period bounds that
     * the confirm request sends back. Confirm stays disabled until the query has given the period,
     * so a reconciliation is never posted from a pending or failed query.
     */
    private void reportQuery() {

        try {
            theMessageTextView.setText(getString(R.string.querying_waiting));
            theMessageTextView.setVisibility(View.VISIBLE);
            theProgressBar.setVisibility(View.VISIBLE);
            theConfirmButton.setEnabled(false);

            final JSONObject requestJson = new JSONObject();
            requestJson.put("operid", DbDao.getSysParam("operID"));

            final String url = WebApi.fullApi("call/CashierAccount/CashierRecQuery/CashierRequest");

            Http.asyncPostWithEncryption(getActivity(), url, requestJson, true, (httpResultCode, result, errorMsg) -> {

                // The response can arrive after onDestroyView has run. unbind has nulled the bound
                // view fields by then, so touching them here would fail.
                if (getView() == null) {
                    return;
                }

                theProgressBar.setVisibility(View.INVISIBLE);

                if (httpResultCode != HttpResultCode.SUCCESS) {
                    theMessageTextView.setText(String.format("小票查询失败:%s", errorMsg));
                    theConfirmButton.setEnabled(false);
                } else {

                    try {
                        theMessageTextView.setText("");

                        final JSONObject Data = result.optJSONObject("Data");
                        if (Data != null) {

                            // getString throws if either bound is missing. That lands in the catch
                            // below, which keeps Confirm disabled.
                            mStartTime = Data.getString("startdate");
                            mEndTime = Data.getString("enddate");
                            theConfirmButton.setEnabled(true);

                            // Cleared first so that a repeated query does not append to the lines
                            // of an earlier one.
                            mItems.clear();
                            mItems.add("收银对账单");
                            mItems.add("=======================");
                            mItems.add("-----------------------");

                            // Throws if accItems is missing or not an array; the catch then
                            // disables the Confirm button enabled just above.
                            final JSONArray jsonLog_records = result.getJSONObject("Data").getJSONArray("accItems");

                            for (int i = 0; i < jsonLog_records.length(); ++i) {
                                // JSON null elements stringify as "null" and are skipped, as is
                                // any record whose text is "null" in any letter case.
                                String record = jsonLog_records.get(i).toString();
                                if (record.equalsIgnoreCase("null")==false) {
                                    try {
                                        // Cut lines whose UTF-8 size exceeds 32 bytes to at most 32 characters
                                        if (record.getBytes("utf-8").length > 32) {
                                            // Example: a 20-character line of 3-byte UTF-8
                                            // characters is 60 bytes, so it enters this branch but
                                            // keeps all 20 characters. A 40-character ASCII line
                                            // becomes its first 32 characters.
                                            record = record.substring(0, (record.length() <= 32) ? record.length() : 32);
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    mItems.add(record);
                                }
                            }
                            mItems.add("==完==");

                            // A fresh adapter over mItems replaces the empty one set in
                            // onCreateView.
                            mAdapter = new TextLabelAdapter(getActivity(), mItems);
                            theDetailListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }
                        else {
                            // Shows the server's Message. If Message is absent, result.get throws
                            // and the catch below reports the exception instead.
                            theMessageTextView.setText(String.format("对账数据查询失败:%s", result.get("Message")));
                            theConfirmButton.setEnabled(false);
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        theMessageTextView.setText(String.format("对账数据查询失败:%s", ex.getLocalizedMessage()));
                        theConfirmButton.setEnabled(false);
                    }
                }
            });
        } catch (final Exception e) {
            // Only errors while building the request reach here. The views then stay in the
            // querying state with Confirm disabled.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // unbind nulls the view fields, which is why both response callbacks check for a live view
        // before using them.
        unbinder.unbind();
    }

    @Override
    public void onResume() {

        super.onResume();
        setWh(0.7963, 0.7333, 0.3748, 0.9232);

        startWaitTimer();

        HisenseUtil.getInstance().initHistone0(getActivity());
        SedSdkUtil.getInstance().initSedSdk0(getActivity());
    }

    @Override
    public void onStop() {

        super.onStop();
        stopWaitTimer();
    }

    @OnClick(R.id.theImageViewCancel)
    public void onCancelImageViewClicked() {

        mCompleteBlock.onComplete(false, null, null);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {

        // Only product version "14" checks for outstanding exception bills; an unset version
        // defaults to "15". Any such bill blocks the reconciliation with an alert before anything
        // is sent.
        boolean canCash = true;

        String mode = DbDao.getSysParam("productVersion", "15");
        if  (mode.equalsIgnoreCase("14")) {
            final ArrayList<VerifyPayBillInfo> bills = DbDao.getExceptionBills();
            if (bills!=null && bills.size()>0) {
                canCash = false;
            }
            if (canCash == false) {
                SylalinAlertDialog.show(getActivity(), getString(R.string.notice), "有未核销数据，不允许核销对账！");
                return;
            }
        }

        // Paused during the request and restarted at the end of the callback on every outcome,
        // except when the dialog is no longer visible.
        stopWaitTimer();

        try {
            final JSONObject requestJson = new JSONObject();;
            requestJson.put("CashierNo", GCFunc.getOperID());
            // Sends back the period from the query. Confirm is enabled only after a successful
            // query has set both values.
            requestJson.put("BeginTime", mStartTime);
            requestJson.put("EndTime", mEndTime);

            final String url = WebApi.fullApi("call/CashierAccount/CashierRecHandle/CashierHandleRequest");

            Http.asyncPostWithEncryption(getActivity(), url, requestJson, true, (httpResultCode, result, errorMsg) -> {

                // Checks isVisible rather than getView, so a response that arrives while the
                // dialog is hidden is dropped as well.
                if (!isVisible()) {
                    return;
                }

                theProgressBar.setVisibility(View.GONE);

                if (httpResultCode != HttpResultCode.SUCCESS) {
                    theMessageTextView.setText("对账失败:" + errorMsg);
                } else {
                    try {
                        // Printing and closing happen only when Code is 0. A missing Code throws
                        // and is only logged, and the dialog stays open.
                        final int code = result.getInt("Code");

                        if (code == 0) {
                            reportPrint();
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();

                    }
                }

                startWaitTimer();
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays mItems to the printer. The title, "===" lines and end mark added by reportQuery are
     * skipped and replaced by fixed printer calls, and "-----" lines become PrintOneLine. The
     * success callback and dismissal run only after printing. If no printer is obtained, the
     * dialog stays open and shows the error.
     */
    private void reportPrint() {

        PrinterUtils.getPrinter(getActivity(), (ok, printer, errorMsg) -> {

            if (ok && printer != null) {
                try {
                    DbLog.writeLog("收银对账", "开始打印对账小票", errorMsg);
                } catch (Exception ex) {
                }

                printer.PrintTitle("收银对账单\n");
                printer.PrintCenterString("=================");

                for (String item : mItems) {
                    if (item.equalsIgnoreCase("null"))
                        continue;

                    if (item.equals("收银对账单"))
                        continue;

                    // Skips any record that starts with "===", not only the separator line added
                    // by reportQuery.
                    if(item.startsWith("==="))
                        continue;

                    if(item.equals("==完=="))
                        continue;

                    if(item.startsWith("-----")) {
                        printer.PrintOneLine();
                        continue;
                    }

                    printer.PrintLeftString(item);
                }

                printer.PrintCenterString("==完==");
                printer.PrintLeftString("\n\n\n");
                printer.PrintCut();

                mCompleteBlock.onComplete(true, null, null);
                dismissAllowingStateLoss();
            } else {
                theMessageTextView.setText("打印机初始化失败:" + errorMsg);
            }
        });
    }
}
