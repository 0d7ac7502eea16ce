/*
 * Shows the sale lines of an order, verifies the order once against the server, and then prints a
 * verification slip. newInstance puts the search text and the lines into the arguments and shows
 * the dialog; onCreateView reads them back. initList then fills the list and takes one of three
 * paths: lines already marked verified, no lines, or a server call through Rect.SmgOrderApprove.
 * The no-lines and successful paths start startWaitTimer, which relabels the confirm button each
 * second and then closes the dialog. A server failure instead shows an alert whose confirm closes
 * the dialog.
 */
package com.sylalin.ssposult.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.CommonRecyclerAdapter;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.sylalin.ssposult.printer.PrinterUtils;
import com.sylalin.ssposult.printer.SedSdkUtil;
import com.sylalin.ssposult.util.Rect;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyGoodsDialogFragment extends BaseDialogFragment {

    @BindView(R.id.theImageViewCancel)
    ImageView theImageViewCancel;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theAllQty)
    TextView theAllQty;
    @BindView(R.id.theItemRv)
    RecyclerView theItemRv;
    @BindView(R.id.theConfirmButton)
    TextView theConfirmButton;
    /**
     * Not bound by ButterKnife. onCreateView looks it up only when ExtFunc.isHp is true, so every
     * use checks it for null.
     */
    ImageView theVerifyIv;
    private Unbinder unbinder;
    private ArrayList<SaleFlow> saleFlows = new ArrayList<SaleFlow>();
    /**
     * Order key that is sent to the server approval call and printed on the slip.
     */
    private String searchtext;

    /**
     * The lines travel as a parcelable list in the arguments, so the dialog rebuilds them from the
     * Bundle.
     */
    public static void newInstance(Activity activity, String searchtext, ArrayList<SaleFlow> saleFlows) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("saleFlows", saleFlows);
        args.putString("searchtext", searchtext);
        VerifyGoodsDialogFragment rf = new VerifyGoodsDialogFragment();
        rf.setArguments(args);
        rf.show(activity.getFragmentManager(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupTheme();
        View v = inflater.inflate(R.layout.dialog_verify_goods, container, false);
        unbinder = ButterKnife.bind(this, v);
        if (ExtFunc.isHp(getActivity())) {
            theVerifyIv = v.findViewById(R.id.theVerifyIv);
        }
        Bundle arg = getArguments();
        if (arg != null) {
            searchtext = arg.getString("searchtext", "");
            // Without arguments, saleFlows keeps its empty list and searchtext stays null, so
            // initList takes the no-lines path.
            saleFlows = arg.getParcelableArrayList("saleFlows");
        }
        try {
            DbLog.writeLog("出场核销", BillNoUtil.getBillNo(), "进入出场核销界面");
        } catch (java.lang.Exception ex) {
        }
        initList();
        theImageViewCancel.setOnClickListener(mImageViewCancelListener);
        theConfirmButton.setOnClickListener(mImageViewCancelListener);
        return v;
    }

    private void initList() {
        mWaitSecond = 5;
        // Each row shows the name, the sale price with an optional "/unit" suffix, the original
        // price struck through when it differs from the sale price, the quantity, and the amount
        // rounded to two places.
        CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<SaleFlow>(getActivity(), R.layout.item_verify_goods, saleFlows) {
            @Override
            protected void convert(ViewHolder holder, SaleFlow it, int position) {
                holder.setText(R.id.name, it.item_name == null ? "未定义商品名称" : it.item_name.trim());
                String unit = TextUtils.isEmpty(it.unit_no) ? "" : "/" + it.unit_no;
                String price = ExtFunc.formatDoubleValueEx(it.sale_price) + unit;
                holder.setText(R.id.price, String.format("%s", price));
                TextView tv1 = (TextView) holder.getView(R.id.price1);
                if (it.source_price != it.sale_price) {
                    tv1.setText(ExtFunc.round(it.source_price, 2) + unit);
                    tv1.getPaint().setFlags(tv1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tv1.setText("");
                }

                holder.setText(R.id.qty, ExtFunc.formatDoubleValue(it.sale_qnty));
                holder.setText(R.id.amt, String.format(" %.2f", ExtFunc.round(it.sale_money, 2)));
            }
        };
        theItemRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        theItemRv.setAdapter(adapter);
        if (saleFlows != null && saleFlows.size() > 0) {
            // Only the first line's memo is checked. A value of "1" means the order is already
            // verified, so no server call is made and no countdown starts.
            if (!TextUtils.isEmpty(saleFlows.get(0).memo) && saleFlows.get(0).memo.equalsIgnoreCase("1")) {
                theTitleTextView.setText("该单已核销");
                if (theVerifyIv != null) {
                    theVerifyIv.setImageResource(R.mipmap.ic_failed);
                }
            } else {
                // The progress dialog stays up until the approval callback, which dismisses it
                // before handling the result.
                ProgressFragment pf = ProgressFragment.newInstance(getString(R.string.please_waiting));
                pf.show(getFragmentManager(), null);
                Rect.SmgOrderApprove(getActivity(), searchtext, (success, serverOut, errorMessage) ->
                {
                    if (pf != null) {
                        pf.dismiss();
                    }
                    if (success) {
                        theTitleTextView.setText("核销成功");
                        // The slip is printed only after a successful approval. If the printer
                        // fails, the verification still stands and an alert is shown whose confirm
                        // closes this dialog.
                        PrinterUtils.getPrinter(getActivity(), (success1, prtProc, errorMessage1) -> {
                            if (success1 && prtProc != null) {
                                prtProc.printVerifyBill(searchtext, saleFlows);
                            } else {
                                SylalinAlertDialog.wait(getActivity(), "", "核销已成功，但小票打印失败，原因：" + errorMessage1, getString(R.string.confirm), () -> {
                                    dismissAllowingStateLoss();

                                }, 5);
                            }
                        });
                        // The countdown starts right after the printer request is made, whatever
                        // the outcome of that request.
                        startWaitTimer();
                    } else {
                        SylalinAlertDialog.wait(getActivity(), "核销失败", errorMessage, getString(R.string.confirm), () -> {
                            dismissAllowingStateLoss();

                        }, 5);
                    }
                });
            }
        } else {
            theTitleTextView.setText("核销失败");
            if (theVerifyIv != null) {
                theVerifyIv.setImageResource(R.mipmap.ic_failed);
            }
            startWaitTimer();
        }
        displayAll();
    }

    /**
     * Totals sale_qnty over the lines whose sell_way is not "C". For example, quantities 2, 1 (C)
     * and 3 give 5.0, shown as "5.0件" because the total is a double.
     */
    private void displayAll() {
        double goodsCount = 0.0;
        if (saleFlows != null && saleFlows.size() > 0) {
            for (int i = 0; i < saleFlows.size(); i++) {
                if (!"C".equals(saleFlows.get(i).sell_way)) {
                    goodsCount = goodsCount + saleFlows.get(i).sale_qnty;
                }
            }
        }
        if (ExtFunc.isHp(getActivity())) {
            theAllQty.setText("商品明细(共" + goodsCount + "件）");
        } else {
            theAllQty.setText(goodsCount + "件");
        }
    }

    /**
     * Shared by the cancel image and the confirm button; both simply close the dialog.
     */
    private View.OnClickListener mImageViewCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        setWh(0.7963, 0.7333, 0.7291, 0.8385);
        // Both printer helpers are initialised against the current activity on every resume.
        HisenseUtil.getInstance().initHistone0(getActivity());
        SedSdkUtil.getInstance().initSedSdk0(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void startWaitTimer() {
        com.sylalin.sspos.core.util.Log.debug(this.getClass().getSimpleName() + " startWaitTimer");
        try {
            mWaitTimer = new Timer();
            mWaitSecond = 5;
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Once the dialog is no longer visible, the timer cancels itself instead
                        // of updating views.
                        if (isVisible()) {
                            // The count and the label change run through mHandler rather than on
                            // the timer's own thread, because they touch views.
                            mHandler.post(() -> {
                                mWaitSecond--;
                                if (mWaitSecond < 0) {
                                    dismissAllowingStateLoss();
                                } else {
                                    theConfirmButton.setText(String.format("%s(%ds)", getString(R.string.confirm), mWaitSecond));
                                }
                            });
                        } else if (mWaitTimer != null) {
                            mWaitTimer.cancel();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mWaitTimer.schedule(mTimerTask, 1000, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
