/*
 * Dialog that looks up a past sale by its flow number on the server and reprints it, as a receipt
 * or, when opened with isRePrint, through PrinterUtils.printCd. The number comes from the
 * on-screen keyboard, from a scanned code passed to settleCode, or from the previous and next
 * buttons, which step from the last queried number through BillNoUtil. query(String) posts the
 * request, fills mAccountQueryResponse and the item list, and swaps the query layout for the print
 * layout. doPrint then prints that stored response. The completion block gets false on cancel and
 * true after a receipt prints.
 */
package com.sylalin.ssposult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.pojo.VipAccInfo;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.GeneralKeyboardControl;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.adapter.SaleItemAdapter;
import com.sylalin.ssposult.printer.HisenseUtil;
import com.sylalin.ssposult.printer.PrinterUtils;
import com.sylalin.ssposult.printer.SedSdkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintReceiptDialog extends BaseDialogFragment {
  /**
   * 是否重打印
   */
  private boolean isRePrint;
  /**
   * Created by ButterKnife.bind in onCreateView and released in onDestroyView.
   */
  Unbinder unbinder;
  /**
   * Read from the arguments in onCreateView. Cancel reports false to it, and a successful receipt
   * print reports true.
   */
  private AsyncCompleteBlockWithParcelable<String> mCompleteBlock;
  /**
   * 上一笔小票的流水
   */
  private String mflowNo = "";

  /**
   * 查询到的小票(如果查询到,不为null)
   */
  private AccountQueryResponse mAccountQueryResponse;

  /**
   * Starts empty and is replaced by a new adapter after each query that returns items.
   */
  private SaleItemAdapter mSaleItemAdapter;
  @BindView(R.id.message)
  TextView message;
  @BindView(R.id.thePayWayTextView)
  TextView thePayWayTextView;
  @BindView(R.id.theSubBillButton)
  Button theSubBillButton;
  @BindView(R.id.theQueryLayout)
  LinearLayout theQueryLayout;
  @BindView(R.id.theAddBillButton)
  Button theAddBillButton;
  @BindView(R.id.theFlowNoTextView)
  TextView theFlowNoTextView;
  @BindView(R.id.theProgressBar)
  ProgressBar theProgressBar;
  @BindView(R.id.thePrintLayout)
  LinearLayout thePrintLayout;
  @BindView(R.id.theItemListView)
  ListView theItemListView;
  @BindView(R.id.theTotalAmtTextView)
  TextView theTotalAmtTextView;
  @BindView(R.id.title)
  TextView title;
  @BindView(R.id.theMessageTextView)
  TextView theMessageTextView;
  @BindView(R.id.theInputEditText)
  EditText theInputEditText;
  @BindView(R.id.theKeyboardLayout)
  View theKeyboardLayout;
  @BindView(R.id.theConfirmButton)
  Button theConfirmButton;

  public PrintReceiptDialog() {
  }

  /**
   * Both values go into the argument Bundle, so a recreated fragment reads them again in
   * onCreateView. For that reason the block has to be Parcelable.
   */
  public static PrintReceiptDialog newInstance(boolean isRePrint, AsyncCompleteBlockWithParcelable<String> block) {
    Bundle args = new Bundle();
    args.putBoolean("isRePrint", isRePrint);
    args.putParcelable("completeBlock", block);

    PrintReceiptDialog fragment = new PrintReceiptDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setupTheme();

    View view = inflater.inflate(R.layout.dialog_print_receipt, container, false);
    unbinder = ButterKnife.bind(this, view);

    Bundle bundle = getArguments();
    if (bundle != null) {
      isRePrint = bundle.getBoolean("isRePrint");
      // The base class field and this class's field are set to the same block instance.
      super.mCompleteBlock = mCompleteBlock = bundle.getParcelable("completeBlock");
    }

    theConfirmButton.setText("查询");

    // 禁止弹出软键盘
    ExtFunc.disableShowSoftInput(theInputEditText);

    // Each text change resets mWaitSecond to MAX_WAIT_SECOND, so typing keeps restarting the
    // countdown.
    GeneralKeyboardControl.install(theInputEditText, view, 20).setTextChangedListener(s -> mWaitSecond = MAX_WAIT_SECOND);

    mSaleItemAdapter = new SaleItemAdapter(getActivity(), new ArrayList<>());
    theItemListView.setAdapter(mSaleItemAdapter);

    // Any exception from writing the log is swallowed, so view creation continues without it.
    try {
      if (isRePrint) {
        title.setText("补打厨打");
        message.setText("未输入订单号则默认补打上一单厨打");
        theInputEditText.setHint("请输入需要打印厨打的订单号");

        DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "进入补打厨打界面");
      } else {
        DbLog.writeLog("更多功能", BillNoUtil.getBillNo(), "进入补打小票界面");
      }
    } catch (Exception e) {
    }
    // 随机单号时不能进行上一单/下一单查询
    if (GCFunc.isRandomBillNo()) {
      theSubBillButton.setVisibility(View.GONE);
      theAddBillButton.setVisibility(View.GONE);
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    unbinder.unbind();
  }

  @Override
  public void onResume() {
    super.onResume();

    setWh(0.7963, 0.7800, 0.7291, 0.8500);

    // Started on every resume and stopped in onStop, so the countdown only runs while the dialog
    // is in the foreground.
    startWaitTimer();

    // The printer SDKs are initialised here before any print is requested.
    HisenseUtil.getInstance().initHistone0(getActivity());
    SedSdkUtil.getInstance().initSedSdk0(getActivity());
  }

  @Override
  public void onStop() {
    super.onStop();

    stopWaitTimer();
  }

  @OnClick(R.id.theSubBillButton)
  public void onTheSubBillButtonClicked() {
    // Steps from the pay number of the last successful query. If there is none, it steps from
    // mflowNo, the number of the last failed query. Before any query both are empty, and query()
    // shows a toast asking to query a bill first.
    query(false, mAccountQueryResponse == null ? mflowNo : mAccountQueryResponse.mPayNo);
  }

  /**
   * 查询指定的流水号小票
   *
   * @param isNextBill 是否是下一单，如果false是查询上一单
   * @param curFlowNo  当前小票流水
   */
  private void query(boolean isNextBill, String curFlowNo) {
    // The timer is stopped here. Every early return restarts it, and otherwise query(String)'s
    // callback restarts it.
    stopWaitTimer();
    if (TextUtils.isEmpty(curFlowNo)) {
      toastMessage("请先查询一单！");
      startWaitTimer();
      return;
    }

    String nextFlowNO = BillNoUtil.getBillNo(isNextBill, curFlowNo);
    // An empty result means there is no adjacent bill in that direction, so only the message
    // changes and the shown bill stays.
    if (TextUtils.isEmpty(nextFlowNO)) {
      if (isNextBill) {
        theMessageTextView.setText("没有下一单了");
      } else {
        theMessageTextView.setText("没有上一单了");
      }

      startWaitTimer();
    } else {
      query(nextFlowNO);
    }
  }

  @OnClick(R.id.theAddBillButton)
  public void onTheAddBillButtonClicked() {
    query(true, mAccountQueryResponse == null ? mflowNo : mAccountQueryResponse.mPayNo);
  }

  @OnClick(R.id.theImageViewCancel)
  public void onCancelImageViewClicked() {
    // The block hears false before the dialog is dismissed.
    mCompleteBlock.onComplete(false, null, null);
    dismissAllowingStateLoss();
  }

  @OnClick(R.id.theClearButton)
  public void onClearButtonClicked() {
    theInputEditText.setText("");
  }

  @OnClick(R.id.theConfirmButton)
  public void onTheConfirmButtonClicked() {
    stopWaitTimer();

    // All spaces are removed before querying, so an input of "12 34" is sent as "1234".
    query(theInputEditText.getText().toString().replace(" ", ""));
  }

  @OnClick(R.id.theReQueryButton)
  public void onTheReQueryButtonClicked() {
    theMessageTextView.setText("");
    theQueryLayout.setVisibility(View.VISIBLE);
    // INVISIBLE keeps the print layout's space reserved, so the query layout does not shift.
    thePrintLayout.setVisibility(View.INVISIBLE);
  }

  @OnClick(R.id.theRePrintButton)
  public void onTheRePrintButtonClicked() {
    // Does nothing until a query has returned items, because a failed query sets the response back
    // to null.
    if (mAccountQueryResponse != null) {
      doPrint();
    }
  }

  @Override
  public void settleCode(String code) {
    if (!TextUtils.isEmpty(code)) {
      query(code.replace(" ", ""));
    }
  }

  private void query(String inputString) {
    theProgressBar.setVisibility(View.VISIBLE);
    theMessageTextView.setVisibility(View.VISIBLE);

    try {
      JSONObject message = new JSONObject();
      message.put("branch_no", GCFunc.getBranchNo());
      message.put("flow_no", inputString);
      // The three tax fields are added only when both the e-invoice flag and the tax-printing flag
      // are on.
      if (GCFunc.IsEInvoice() && GCFunc.IsTaxPosPrn()) {
        message.put("EnableTax", "1");
        message.put("TaxMerchantNo", DbDao.getSysParam("TaxMerchantNo", ""));
        message.put("TaxCodeDays", ExtFunc.parseInt(DbDao.getSysParam("TaxCodeDays", "0")));
      }

      Http.asyncPostWithEncryption(getActivity(), WebApi.fullApi("call/Acount/FlowNoQueryRequest/AcountQueryRequest"),
          message, true, (code, json, msg1) -> {
            // If the dialog is no longer visible, the callback returns before touching any view,
            // and the wait timer is not restarted.
            if (!this.isVisible()) {
              return;
            }

            theProgressBar.setVisibility(View.INVISIBLE);

            // On failure the shown bill is cleared, but inputString is kept in mflowNo so previous
            // and next can still step from it.
            if (code != HttpResultCode.SUCCESS) {
              theMessageTextView.setText(String.format("小票(%s)查询失败:%s", inputString, msg1));

              mAccountQueryResponse = null;
              mSaleItemAdapter.setmSaleFlows(new ArrayList<>());
              mflowNo = inputString;

              thePayWayTextView.setText("");
              theTotalAmtTextView.setText("￥0.00");
              theFlowNoTextView.setText("小票号: " + inputString);
            } else {

              try {

                JSONObject m1;
                // A reply with null Data only hides the progress bar, and the earlier bill stays
                // on screen.
                if (!json.isNull("Data")) {
                  theMessageTextView.setText("");
                  m1 = json.getJSONObject("Data");

                  // Items and Paies are required, and getJSONArray throws if either is missing;
                  // the catch below shows that error. Savs, Point and listGift are optional.
                  JSONArray jItems = m1.getJSONArray("Items");
                  JSONArray jPayies = m1.getJSONArray("Paies");
                  JSONArray jsavies = null;
                  if (!m1.isNull("Savs")) {
                    jsavies = m1.getJSONArray("Savs");
                  }

                  JSONObject jPoint = null;
                  if (!m1.isNull("Point")) {
                    jPoint = m1.getJSONObject("Point");
                  }

                  VipAccInfo vipAccInfo = null;
                  if (jPoint != null) {
                    vipAccInfo = new Gson().fromJson(jPoint.toString(), VipAccInfo.class);
                  }
                  ArrayList<SaleFlow> saleFlows = new ArrayList<>(new Gson().fromJson(jItems.toString(), new TypeToken<List<SaleFlow>>() {
                  }.getType()));
                  ArrayList<PayFlow> payFlowList = new ArrayList<>(new Gson().fromJson(jPayies.toString(), new TypeToken<List<PayFlow>>() {
                  }.getType()));

                  ArrayList<VipAccInfo> savFlows = new ArrayList<>();
                  if (jsavies != null) {
                    savFlows = new ArrayList<>(new Gson().fromJson(jsavies.toString(), new TypeToken<List<VipAccInfo>>() {
                    }.getType()));
                  }

                  AccountQueryResponse accountBill = new AccountQueryResponse();
                  accountBill.mPoint = vipAccInfo;
                  accountBill.mSaleFlows = saleFlows;
                  accountBill.mPayFlows = payFlowList;
                  if (!m1.isNull("listGift")) {
                    JSONArray jGiftCertificate = m1.getJSONArray("listGift");
                    accountBill.giftCertificates = new ArrayList<>(new Gson().fromJson(jGiftCertificate.toString(), new TypeToken<List<GiftCertificate>>() {
                    }.getType()));
                  }
                  // JSONObject.opt returns null when the key is absent, so a reply without
                  // imagebase64 gives an empty string. A JSON null becomes the text "null".
                  accountBill.imagebase64 = m1.opt("imagebase64") != null ? m1.opt("imagebase64").toString() : "";
                  Log.debug("重打印 model.imagebase64 = " + accountBill.imagebase64);
                  accountBill.mSavs = savFlows;

                  // With no items the previous response is kept and nothing on screen changes.
                  if (accountBill.mSaleFlows.size() > 0) {
                    mAccountQueryResponse = accountBill;
                    // mPayNo comes from the first item's flow_no, and the previous and next
                    // buttons step from it.
                    mAccountQueryResponse.mPayNo = accountBill.mSaleFlows.get(0).flow_no;
                    mAccountQueryResponse.flowno_rand = accountBill.mPayFlows.get(0).flowno_rand;

                    // 检查是否存在找零,存在则实收金额等于销售金额减去找零
                    boolean isExistChg = false;
                    double chgAmt = 0;
                    // Only the first CHG pay line is counted, because the loop breaks on the first
                    // match.
                    for (PayFlow p : accountBill.mPayFlows) {
                      if (p.pay_way.equalsIgnoreCase("CHG")) {
                        isExistChg = true;
                        chgAmt = p.pay_amount;
                        break;
                      }
                    }
                    // Example: sale_amount 100 with a CHG line of 20 gives mCostAmt 100 and
                    // mPayAmt 80. Without CHG, mPayAmt is 100.
                    if (isExistChg) {
                      // 实收金额等于销售金额减去找零
                      mAccountQueryResponse.mCostAmt = accountBill.mPayFlows.get(0).sale_amount;
                      mAccountQueryResponse.mPayAmt = accountBill.mPayFlows.get(0).sale_amount - chgAmt;
                    } else {
                      // 实收金额等于销售金额
                      mAccountQueryResponse.mPayAmt = accountBill.mPayFlows.get(0).sale_amount;
                    }

                    // A new adapter is built over the response's own list instead of refilling the
                    // old one.
                    mSaleItemAdapter = new SaleItemAdapter(getActivity(), mAccountQueryResponse.mSaleFlows);
                    theItemListView.setAdapter(mSaleItemAdapter);
                    mSaleItemAdapter.notifyDataSetChanged();

                    theQueryLayout.setVisibility(View.INVISIBLE);
                    thePrintLayout.setVisibility(View.VISIBLE);

                    String str = mAccountQueryResponse.mPayNo;
                    // In random-number mode the random flow number is shown when present;
                    // otherwise mPayNo is shown.
                    if (GCFunc.isRandomBillNo()) {
                      if (!TextUtils.isEmpty(mAccountQueryResponse.flowno_rand)) {
                        str = mAccountQueryResponse.flowno_rand;
                      }
                    }

                    theFlowNoTextView.setText("小票号: " + str);
                    if (mAccountQueryResponse.mPayFlows != null && mAccountQueryResponse.mPayFlows.size() > 0) {
                      StringBuffer stringBuffer = new StringBuffer();
                      // Each pay line becomes "name amount", and the lines are joined with "\n"
                      // and no trailing newline. For example, cash and card give exactly two
                      // lines.
                      for (int i1 = 0; i1 < mAccountQueryResponse.mPayFlows.size(); i1++) {
                        PayFlow payFlows = mAccountQueryResponse.mPayFlows.get(i1);
                        if (i1 == mAccountQueryResponse.mPayFlows.size() - 1) {
                          stringBuffer.append(payFlows.pay_name + " " + ExtFunc.formatDoubleValueEx(payFlows.pay_amount));
                        } else {
                          stringBuffer.append(payFlows.pay_name + " " + ExtFunc.formatDoubleValueEx(payFlows.pay_amount) + "\n");
                        }
                      }
                      thePayWayTextView.setText(stringBuffer.toString());
                    } else {
                      thePayWayTextView.setText("");
                    }

                    theTotalAmtTextView.setText("￥" + ExtFunc.formatDoubleValueEx(mAccountQueryResponse.mPayAmt));
                  }
                }

              } catch (Exception e) {
                // Parsing errors end here with the message shown, and the previous response stays
                // in place.
                e.printStackTrace();
                theMessageTextView.setText(String.format("小票查询失败:%s", e.getLocalizedMessage()));
              }

            }

            // Reached after both success and failure, so a handled reply always resumes the
            // countdown.
            startWaitTimer();
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void doPrint() {
    if (isRePrint) {
      // The kitchen ticket path prints at once, does not dismiss the dialog, and does not call the
      // completion block.
      PrinterUtils.printCd(getActivity(), mAccountQueryResponse, isRePrint);
    } else {
      // The printer arrives through a callback. Printing happens only when the result is true and
      // a printer object is present.
      PrinterUtils.getPrinter(getActivity(), (result, pPrinter, msg) -> {
        if (result && pPrinter != null) {

          try {
            DbLog.writeLog("补打小票", mAccountQueryResponse.mPayNo, "开始打印小票");
          }catch (Exception e){}
          // The order is print, close the printer, dismiss, and then report true to the block.
          pPrinter.printAccountBill(mAccountQueryResponse, true);
          pPrinter.Close();
          dismissAllowingStateLoss();
          mCompleteBlock.onComplete(true, null, null);
        } else {
          // On failure the dialog stays open with the error shown, so the user can press reprint
          // again.
          theMessageTextView.setText(String.format("打印失败:%s", "打印机初始化失败"));
          DbLog.writeLog("补打小票", BillNoUtil.getBillNo(), "打印机初始化失败");
        }
      });
    }
  }
}
