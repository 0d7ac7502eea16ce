/*
 * Runs the sale screen of a self-checkout as one shared presenter: it looks up scanned barcodes
 * and hands each found line to the listener, re-prices the cart when a member card is applied or
 * removed, and on checkout may send the cart to a remote pricing call before opening
 * InsureBillActivity or the pay-way screen. Three busy flags (item lookup, cart pricing, member
 * pricing) are guarded by the instance monitor, set before an asynchronous call and cleared in its
 * callback. The scan entry points check all three flags, and the pay button checks two of them, so
 * the cart is not changed while a request that read it is in flight. The cart, gifts and payments
 * live in the SaleViewModel and PayViewModel singletons, keyed by the current BillNoUtil bill
 * number.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.common.WebApi;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.dao.RelaItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.http.AsyncCompleteBlockWithParcelable;
import com.sylalin.sspos.core.http.Http;
import com.sylalin.sspos.core.http.HttpResultCode;
import com.sylalin.sspos.core.pojo.GetPromotionRequest;
import com.sylalin.sspos.core.pojo.SettleAccountRequest;
import com.sylalin.sspos.core.pojo.VerifyPayBillInfo;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.LimitClickUtil;
import com.sylalin.sspos.core.util.PlaySoundManager;
import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.ProductConfigure;
import com.sylalin.ssposult.R;
import com.sylalin.ssposult.SoundPoolOpt;
import com.sylalin.ssposult.activity.GuessYouLikeActivity;
import com.sylalin.ssposult.activity.InsureBillActivity;
import com.sylalin.ssposult.activity.SelectPayWayActivity;
import com.sylalin.ssposult.fragment.AuthorizeItemConfirmFragment;
import com.sylalin.ssposult.fragment.InputSaleMoneyDialog;
import com.sylalin.ssposult.fragment.ProgressFragment;
import com.sylalin.ssposult.fragment.SelectItemDialogFragment1;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalePresenter {
    private static SalePresenter instance = null;
    /**
     * Lazily creates the shared presenter; after onDestroy sets instance to null, the next call
     * builds a fresh one with cleared flags and a zero lastClickTime.
     */
    public static SalePresenter getInstance() {
        if (instance == null) {
            instance = new SalePresenter();
        }
        return instance;
    }
    private long lastClickTime = 0;// 防止多次点击，长时间中多次点击导致重复确认
    /**
     * True from the moment query or queryGoods accepts a barcode until its lookup callback, a
     * spec-selection cancel or a stock refusal clears it.
     */
    private boolean mInQuery = false;
    /**
     * True while toSelectPayWay waits for the remote pricing response; every exit path of that
     * callback sets it back to false.
     */
    private boolean mItemPrice = false;
    /**
     * Cleared by the applyVip response callback; while true, scans and the pay button are
     * rejected.
     */
    private boolean mVipPrice = false;
    /**
     * Barcodes that query received while a lookup was running are appended here; toSelectPayWay
     * and onDestroy empty it.
     */
    public volatile List<String> codes = new ArrayList<>();
    /**
     * Set to 300 by each pay click that passes the 3-second window.
     */
    protected int mWaitSecond;
    public void onDestroy() {
        // Empties the barcode queue and drops the singleton, so any later getInstance starts from
        // clean state.
        if (codes != null) {
            codes.clear();
        }
        instance = null;
    }

    /**
     * 销本单但还有支付流水，异常单，重新加上单号
     */
    public void startSaleHaveErrorBill() {
        // The bill number is read once so the log lines below can show the old number next to the
        // new one that getNewBillNo installs.
        String currentBillNo = BillNoUtil.getBillNo();
        ArrayList<PayFlow> payFlows = DbDao.getPayFlows(currentBillNo);
        List<VerifyPayBillInfo> exceptionBill = DbDao.getExceptionBill(currentBillNo);
        if ((exceptionBill != null && exceptionBill.size() > 0)
                || (payFlows != null && payFlows.size() > 0)) {
            // The switch to a new bill number happens before logging, so BillNoUtil.getBillNo() in
            // the messages below already returns the new number while currentBillNo keeps the old
            // one.
            BillNoUtil.getNewBillNo();
            if (payFlows != null && payFlows.size() > 0) {
                DbLog.writeLog("\u9500\u552e", currentBillNo, "\u8fd8\u6709\u5f02\u5e38\u652f\u4ed8\u6d41\u6c34"
                        + (payFlows != null && payFlows.size() > 0 ? payFlows.size() : 0) + "\uff0c\u9700\u8981\u65b0\u589e\u5355\u53f7" + BillNoUtil.getBillNo());
                // Cleanup passes the flow_no of the first pay flow only, taken from the list read
                // under the old bill number.
                DbDao.removePayFlow(payFlows.get(0).flow_no);
            }

            if (exceptionBill != null && exceptionBill.size() > 0) {
                DbLog.writeLog("\u9500\u552e", currentBillNo, "\u6838\u9500\u5355\u53f7" + (exceptionBill != null && exceptionBill.size() > 0 ? exceptionBill.get(0).billNo : currentBillNo) + "\u548c\u5f53\u524d\u5355\u53f7" + currentBillNo + "\u4e00\u6837\uff0c\u9700\u8981\u65b0\u589e\u5355\u53f7" + BillNoUtil.getBillNo());
            }
            if (exceptionBill != null && exceptionBill.size() > 0) {
                // Sale flows are removed under the bill number stored on the first exception
                // record, which may differ from currentBillNo.
                DbDao.removeSaleFlows(exceptionBill.get(0).billNo);
            }
        }
    }

    public void applyVip(final Activity activity, VipInfo vip, final SalePresenterListener listener) {

        // The request carries the whole cart, no payments, and the member card number (empty when
        // vip is null, which also selects the cancel-member wording for the messages).
        String url = WebApi.fullApi("call/Acount/SelfQueryItemVipSaleInfo/AcountSettleRequest");
        SettleAccountRequest requestBody = new SettleAccountRequest();

        // The copied list keeps the cart order at request time; the loop below matches server rows
        // to it by index.
        requestBody.Items = new ArrayList<>(SaleViewModel.shareInstance().getSaleFlows());
        requestBody.Paies = new ArrayList<>();
        requestBody.VipNo = vip == null ? "" : vip.card_id;
        requestBody.isonecardtype = (vip != null && vip.isOneCard) ? "1" : "0";
        final String msg = vip == null ? "\u53d6\u6d88\u4f1a\u5458" : "\u4f7f\u7528\u4f1a\u5458";

        // The progress dialog is shown before the post and dismissed first thing in the callback,
        // whatever the result code.
        final ProgressFragment pd = ProgressFragment.newInstance("\u6b63\u5728" + msg + "...");
        pd.show(activity.getFragmentManager(), null);

        Http.asyncPostWithEncryption(activity, url, requestBody.toJson(), false, (code1, result, msg1) -> {
            // The member-pricing flag is cleared on every response, before the result is examined.
            getInstance().setVipPrice(false);
            if (pd != null) {
                pd.dismiss();
            }
            if (code1 == HttpResultCode.SUCCESS) {
                try {
                    JSONArray data = result.getJSONArray("Data");
                    Gson gson = new Gson();
                    ArrayList<SaleFlow> sfs = new ArrayList<>(gson.fromJson(data.toString(), new TypeToken<List<SaleFlow>>() {
                    }.getType()));
                    DbLog.writeLog("\u4f1a\u5458\u53d6\u4ef7", "", sfs.toString());
                    // The server list is parsed before the cart is cleared, so a malformed Data
                    // array leaves the cart as it was and reports a failure.
                    SaleViewModel.shareInstance().clearSaleFlows(12);
                    for (int i = 0; i < sfs.size(); i++) {
                        // A returned row with sale_price 0 takes the input_price of the request
                        // item at the same index: if row 2 comes back at 0 and request item 2 had
                        // input_price 5.5, both prices of row 2 become 5.5.
                        if (sfs.get(i).sale_price == 0) {
                            sfs.get(i).sale_price = requestBody.Items.get(i).input_price;
                            sfs.get(i).input_price = requestBody.Items.get(i).input_price;
                        }
                        SaleViewModel.shareInstance().addSaleFlow(sfs.get(i));
                    }
                    // Sorts the rebuilt cart by descending flow_id, e.g. ids 1, 2, 3 become 3, 2,
                    // 1.
                    Collections.sort(SaleViewModel.shareInstance().getSaleFlows(), (o1, o2) -> Integer.compare(o2.flow_id, o1.flow_id));
                    if (listener != null) {
                        // The flags are (isOk, isShow): success is (true, true), a parse failure
                        // (false, true), and an HTTP failure (false, false).
                        listener.onApplyVip(true, true, msg + "\u6210\u529f");
                    }
                } catch (Exception e) {
                    DbLog.writeLog("\u4f1a\u5458\u53d6\u4ef7\u5f02\u5e38", "", e.getMessage());
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onApplyVip(false, true, msg + "\u5931\u8d25:" + e.getLocalizedMessage());
                    }
                }
            } else {
                if (listener != null) {
                    listener.onApplyVip(false, false, msg + "\u5931\u8d25:" + msg1);
                }
            }
        });
    }

    public void gotoGuessYouLikeActivity(Activity activity, List<RelaItemInfo> relaItemList) {
        Intent intent = new Intent(activity, GuessYouLikeActivity.class);
        // The cast requires a Serializable List implementation such as ArrayList; another type
        // fails here with ClassCastException.
        intent.putExtra("RelaItemList", (Serializable) relaItemList);
        activity.startActivity(intent);
    }

    // 是否正在查询商品
    public boolean isInQuery() {
        // Uses the same monitor as the synchronized query and queryGoods methods, so those methods
        // re-enter it when they read the flags.
        synchronized (this) {
            return mInQuery;
        }
    }

    // 设置商品查询状态
    public void setInQuery(boolean isAdd) {
        synchronized (this) {
            mInQuery = isAdd;
        }
    }

    // 是否正在取价
    public boolean isItemPrice() {
        synchronized (this) {
            return mItemPrice;
        }
    }

    // 设置取价状态
    public void setItemPrice(boolean isAdd) {
        synchronized (this) {
            mItemPrice = isAdd;
        }
    }

    // 是否正在会员取价
    public boolean isVipPrice() {
        synchronized (this) {
            return mVipPrice;
        }
    }

    // 设置会员取价状态
    public void setVipPrice(boolean isVipPrice) {
        synchronized (this) {
            mVipPrice = isVipPrice;
        }
    }

    /**
     * 点击结算按钮
     *
     * @param activity
     * @param listener
     * @param mode     为0时打开InsureBillActivity，否则进入选择付款方式
     */
    public void onThePayButtonClicked(Activity activity, SalePresenterListener listener, final int mode, boolean isbill) {
        // Accepts at most one click per 3000 ms: after an accepted click at t=10000, a click at
        // 12500 does nothing and one at 13001 goes through. The time is stored before the checks
        // below, so a click rejected by a check still starts a new window.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > 3000) {
            lastClickTime = currentTimeMillis;
            mWaitSecond = 300;
            // A second guard from LimitClickUtil with a 500 ms window; it returns silently.
            if (LimitClickUtil.isFastClick(500)) {
                return;
            }
            // Checkout waits for a running barcode lookup so the cart sent for pricing includes
            // that item.
            if (isInQuery()) {
                try {
                    DbLog.writeLog("\u7ed3\u7b97", "", "\u6b63\u5728\u67e5\u8be2\u5546\u54c1\uff0c\u8bf7\u7b49\u5f85\u5f53\u524d\u5546\u54c1\u67e5\u8be2\u5b8c\u6210\uff0c\u518d\u70b9\u7ed3\u7b97");
                } catch (Exception e) {
                }
                Toast.makeText(activity, "\u6b63\u5728\u67e5\u8be2\u5546\u54c1\uff0c\u8bf7\u7b49\u5f85\u5f53\u524d\u5546\u54c1\u67e5\u8be2\u5b8c\u6210", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isVipPrice()) {
                try {
                    DbLog.writeLog("\u7ed3\u7b97", "", "\u6b63\u5728\u53bb\u4f1a\u5458\u4ef7\u4e2d\uff0c\u8bf7\u7b49\u5f85\u5f53\u524d\u53d6\u4ef7\u5b8c\u6210\uff0c\u518d\u70b9\u7ed3\u7b97");
                } catch (Exception e) {
                }
                Toast.makeText(activity, "\u6b63\u5728\u53bb\u4f1a\u5458\u4ef7\u4e2d\uff0c\u8bf7\u7b49\u5f85\u5f53\u524d\u53d6\u4ef7\u5b8c\u6210\uff0c\u518d\u70b9\u7ed3\u7b97", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty cart stops here, before any payment or pricing check.
            if (SaleViewModel.shareInstance().getSaleFlows().isEmpty()) {
                SylalinAlertDialog.show(activity, null, "\u4f60\u8fd8\u6ca1\u6709\u5f55\u5165\u5546\u54c1");
                return;
            }

            // With nothing left to pay, checkout continues only if pay flows already exist; with
            // no pay flows the zero total is refused.
            if (PayViewModel.shareInstance().getCurrentNeedPayAmt() == 0d) {
                if (PayViewModel.shareInstance().getPayFlows().isEmpty()) {
                    SylalinAlertDialog.show(activity, null, "\u5e94\u4ed8\u91d1\u989d\u4e3a0\uff0c\u4e0d\u80fd\u7ed3\u7b97");
                } else {
                    gotoPayActivity(activity, listener, mode, isbill);
                }
            } else {
                // 检查是否有可以用的付款方式
                List<Payment> payments = DbDao.getValidPayments();
                // A positive amount due needs at least one valid payment method in the local
                // database; otherwise an alert is shown and checkout stops.
                if (payments == null || payments.isEmpty()) {
                    SylalinAlertDialog.show(activity, "", "\u627e\u4e0d\u5230\u53ef\u7528\u7684\u4ed8\u6b3e\u65b9\u5f0f\uff0c\u8bf7\u5230\u540e\u53f0\u8bbe\u7f6e");
                } else {
                    gotoPayActivity(activity, listener, mode, isbill);
                }
            }
        }
    }

    private void gotoPayActivity(Activity activity, SalePresenterListener listener, int mode, boolean isbill) {
        // When the system parameter selfPosSettlelognVip equals "1" (case-insensitive) and no
        // member is logged in, a two-button choice either hands off to the listener's member input
        // or continues to toSelectPayWay; otherwise checkout goes straight on.
        if (DbDao.getSysParam("selfPosSettlelognVip", "").equalsIgnoreCase("1") && DbDao.getVipInfo() == null) {
            SylalinAlertDialog.choice(activity, "\u60a8\u662f\u5426\u8981\u767b\u5f55\u4f1a\u5458", "", "\u767b\u5f55\u4f1a\u5458", () -> {
                if (listener != null) {
                    listener.onTheVipInputLayoutClicked();
                }
            }, "\u7ee7\u7eed\u7ed3\u7b97", () -> toSelectPayWay(activity, listener, mode, isbill));
        } else {
            toSelectPayWay(activity, listener, mode, isbill);
        }
    }

    private void toSelectPayWay(Activity activity, SalePresenterListener listener, int mode, boolean isbill) {
        // Queued barcodes are dropped before the cart is sent for pricing; the log text records
        // why.
        if (this.codes != null && !this.codes.isEmpty()) {
            DbLog.writeLog("\u9500\u552e", "", "\u5ba2\u6237\u70b9\u51fb\u4e86\u7ed3\u7b97\u6309\u94ae\uff0c\u6e05\u9664\u5f85\u67e5\u5546\u54c1\u5217\u8868\uff0c\u907f\u514d\u53d6\u4ef7\u7684\u5546\u54c1\u5217\u8868\u548c\u672c\u5730\u7684\u5546\u54c1\u5217\u8868\u4e0d\u540c");
            this.codes.clear();
        }
        SaleViewModel.shareInstance().checkSaleFlowBillNo();
        SaleViewModel.shareInstance().checkSaleFlowBillNo1();
        // Remote pricing runs only when it is enabled and mode is not 0. Mode 0 always opens
        // InsureBillActivity with request code 1; otherwise, without remote pricing, the pay-way
        // screen opens with no random-discount info.
        if (!ProductConfigure.enableRemotePromotion() || mode == 0) {
            // 不取价，直接跳转
            if (mode == 0) {
                activity.startActivityForResult(new Intent(activity, InsureBillActivity.class), 1);
            } else {
                SelectPayWayActivity.toSelectPayWay(activity, null);
            }
        } else {
            // Set before the cart is touched so that query and queryGoods reject scans until the
            // pricing callback clears it.
            setItemPrice(true);
            // 云端促销，向服务器提交购物车中的商品，获取折扣价
            String ss = DbDao.getSysParam("SaleMan", "9999");
            for (int i = 0; i < SaleViewModel.shareInstance().getSaleFlows().size(); i++) {
                if (!TextUtils.equals(ss, SaleViewModel.shareInstance().getSaleFlows().get(i).sale_man)) {
                    SaleViewModel.shareInstance().getSaleFlows().get(i).sale_man = ss;
                }
            }
            // The cart is backed up under the current bill number before it is renumbered and
            // sent.
            DbDao.backupSaleFlows(BillNoUtil.getBillNo());
            final ProgressFragment pd = ProgressFragment.newInstance(activity.getString(R.string.please_waiting));
            pd.show(activity.getFragmentManager(), null);
            try {
                DbLog.writeLog("\u53d6\u4ef7", BillNoUtil.getBillNo(), "\u53d6\u4ef7\u524d\u5546\u54c1\uff1a" + new Gson().toJson(SaleViewModel.shareInstance().getSaleFlows()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final VipInfo vip = DbDao.getVipInfo();
            GetPromotionRequest requestBody = new GetPromotionRequest();
            ArrayList<SaleFlow> saleFlows = SaleViewModel.shareInstance().getSaleFlows();
            int flow_id = 1;
            for (SaleFlow saleFlow : saleFlows) {
                saleFlow.flow_id = flow_id++;
            }
            requestBody.Items = saleFlows;
            requestBody.VipNo = vip != null ? vip.card_id : "";
            requestBody.VipAccNum = vip != null ? vip.vip_accnum : 0.0d;

            // isNeedCalculateSale is "1" only when GCFunc.isSelectSale() and isbill are both true;
            // in every other case it is "0".
            if (!GCFunc.isSelectSale() || !isbill) {
                requestBody.isNeedCalculateSale = "0";
            } else {
                requestBody.isNeedCalculateSale = "1";
            }
            // A one-element array lets the lambda change the value; the first run of the callback
            // sets it to true, and any later run of the same callback only clears the pricing flag
            // and returns.
            final Boolean[] isError = {false};
            Http.asyncPostWithEncryption(activity, WebApi.fullApi("call/ItemPrice/QueryRequest"), requestBody.toJson(), true, (code, result, msg) -> {
                // If the activity is finishing, the flag is cleared and nothing else runs; the
                // progress dialog is not dismissed on this path.
                if (activity.isFinishing()) {
                    setItemPrice(false);
                    return;
                }
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    if (isError[0]) {
                        setItemPrice(false);
                        return;
                    }
                    isError[0] = true;
                    if (code == HttpResultCode.SUCCESS) {
                        JSONObject jsonObject = result.getJSONObject("Data");
                        JSONArray array = jsonObject.getJSONArray("Items");
                        Gson gson = new Gson();
                        ArrayList<SaleFlow> sfs = new ArrayList<>(gson.fromJson(array.toString(), new TypeToken<List<SaleFlow>>() {
                        }.getType()));
                        // An empty item list aborts before the cart is cleared, so the local cart
                        // stays as it was sent.
                        if (sfs.size() == 0) {
                            setItemPrice(false);
                            SylalinAlertDialog.show(activity, "\u53d6\u4ef7\u5931\u8d25", "\u65e0\u5546\u54c1\u8fd4\u56de");
                            return;
                        }
                        // The cart and gifts are cleared, the returned lines are sorted by
                        // descending flow_id, and then they are added back.
                        SaleViewModel.shareInstance().clearSaleFlows(13);
                        SaleViewModel.shareInstance().clearGifts();
                        Collections.sort(sfs, (o1, o2) -> Integer.compare(o2.flow_id, o1.flow_id));

                        DbLog.writeLog("\u53d6\u4ef7", BillNoUtil.getBillNo(), "\u53d6\u4ef7\u540e\u8bf7\u6c42\u8fd4\u56de\u5546\u54c1\uff1a" + new Gson().toJson(sfs));
                        // A false result from addSaleFlows is only logged; checkout continues with
                        // whatever the cart now holds.
                        if (!SaleViewModel.shareInstance().addSaleFlows(sfs)) {
                            DbLog.writeLog("\u53d6\u4ef7", "", "addSaleFlows\u5931\u8d25");
                        }
                        try {
                            // 服务器下发券
                            if (!result.getJSONObject("Data").isNull("listGift")) {
                                JSONArray array1 = result.getJSONObject("Data").getJSONArray("listGift");
                                Gson gson1 = new Gson();
                                ArrayList<GiftCertificate> listGift = new ArrayList<>(gson1.fromJson(array1.toString(), new TypeToken<List<GiftCertificate>>() {
                                }.getType()));
                                if (!listGift.isEmpty()) {
                                    for (int i = 0; i < listGift.size(); i++) {
                                        listGift.get(i).flow_no = BillNoUtil.getBillNo();
                                    }
                                    SaleViewModel.shareInstance().addGifts(listGift);
                                    DbLog.writeLog("\u53d6\u4ef7", BillNoUtil.getBillNo(), "\u53d6\u4ef7\u540e\u9001\u7684\u5238\uff1a" + new Gson().toJson(SaleViewModel.shareInstance().getListGifts()));
                                } else {
                                    SaleViewModel.shareInstance().clearGifts();
                                }
                            }
                            DbLog.writeLog("\u53d6\u4ef7", BillNoUtil.getBillNo(), "\u53d6\u4ef7\u540e\u5546\u54c1\uff1a" + new Gson().toJson(SaleViewModel.shareInstance().getSaleFlows()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            setItemPrice(false);
                        }

                        PRandInfo p = null;
                        try {
                            //随机立减
                            if (!result.getJSONObject("Data").isNull("pRandInfo")) {
                                JSONObject object1 = result.getJSONObject("Data").getJSONObject("pRandInfo");
                                if (object1 != null) {
                                    p = new Gson().fromJson(object1.toString(), PRandInfo.class);//自动匹配实体类
                                    DbLog.writeLog("\u53d6\u4ef7", BillNoUtil.getBillNo(), "\u53d6\u4ef7\u540e\u968f\u673a\u7acb\u51cf\uff1a" + p.toString());
                                    if (p.specAmt <= 0) {
                                        SaleViewModel.shareInstance().clearPRandInfo();
                                        p = null;
                                    }
                                }
                            } else {
                                SaleViewModel.shareInstance().clearPRandInfo();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setItemPrice(false);
                        }
                        if (p != null) {
                            p.flow_no = BillNoUtil.getBillNo();
                        }
                        // Called even when p is null, after p, when present, has been stamped with
                        // the current bill number.
                        SaleViewModel.shareInstance().addPromRnInfo(p);
                        // 更新界面
                        if (listener != null) {
                            listener.notifyDataSetChanged();
                        }
                        // Navigation mirrors the no-pricing branch, except that the pay-way screen
                        // now receives the random-discount info p.
                        if (mode == 0) {
                            activity.startActivityForResult(new Intent(activity, InsureBillActivity.class), 1);
                        } else {
                            SelectPayWayActivity.toSelectPayWay(activity, p);
                        }
                        setItemPrice(false);
                    } else {
                        setItemPrice(false);
                        // A non-success code offers cancel, which does nothing, or retry, which
                        // re-enters toSelectPayWay with the same arguments and repeats the
                        // renumbering, backup and request.
                        SylalinAlertDialog.choice(activity, "\u53d6\u4ef7\u5931\u8d25", msg, activity.getString(R.string.cancel), null, "\u91cd\u8bd5", () -> {
                            toSelectPayWay(activity, listener, mode, isbill);
                        });
                    }
                } catch (Exception e) {
                    // Any other exception in the callback clears the flag and shows its message in
                    // an alert.
                    e.printStackTrace();
                    setItemPrice(false);
                    SylalinAlertDialog.show(activity, "\u53d6\u4ef7\u5931\u8d25", e.getMessage());
                }
            });
        }
    }

    // 录入商品
    public synchronized void query(Activity activity, String itemNo, SalePresenterListener listener) {
        // The whole body runs under the instance monitor, so two scans cannot both pass the flag
        // checks before one of them sets the lookup flag.
        try {
            if (GCFunc.isHisenseHS210R()) {
                SoundPoolOpt.GSoundPoolOpt.playSound(1, 0);
            }
            // While a lookup is running, the barcode is queued in codes instead of being looked
            // up, and the user is told to wait.
            if (isInQuery()) {
                if (this.codes != null) {
                    this.codes.add(itemNo);
                }
                try {
                    DbLog.writeLog("\u626b\u5546\u54c1\u8fd4\u56de", "", "\u4f60\u7684\u64cd\u4f5c\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7b49\u5f85\u5f53\u524d\u67e5\u8be2\u5b8c\u6210,\u5c06\u5546\u54c1\uff08" + itemNo + "\uff09\u6dfb\u52a0\u5230\u5f85\u67e5\u5546\u54c1\u5217\u8868\u4e2d");
                } catch (Exception e) {
                }
                Toast.makeText(activity, activity.getString(R.string.query_wait_notice), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.showMessage(activity.getString(R.string.query_wait_notice));
                }
                return;
            }
            // During cart pricing or member pricing the barcode is rejected and not queued.
            if (isItemPrice()) {
                try {
                    DbLog.writeLog("\u626b\u5546\u54c1\u8fd4\u56de", "", "\u5f53\u524d\u6b63\u5728\u53d6\u4ef7\u4e2d\uff0c\u6682\u4e0d\u652f\u6301\u6dfb\u52a0\u5546\u54c1[" + itemNo + "]\uff0c\u907f\u514d\u6570\u636e\u9519\u4e71");
                } catch (Exception e) {
                }
                Toast.makeText(activity, activity.getString(R.string.get_price_wait_notice), Toast.LENGTH_SHORT).show();
                return;
            }
            if (isVipPrice()) {
                try {
                    DbLog.writeLog("\u626b\u5546\u54c1\u8fd4\u56de", "", "\u5f53\u524d\u6b63\u5728\u4f1a\u5458\u53d6\u4ef7\u4e2d\uff0c\u6682\u4e0d\u652f\u6301\u6dfb\u52a0\u5546\u54c1[" + itemNo + "]\uff0c\u907f\u514d\u6570\u636e\u9519\u4e71");
                } catch (Exception e) {
                }
                Toast.makeText(activity, activity.getString(R.string.get_vip_price_wait_notice), Toast.LENGTH_SHORT).show();
                return;
            }
            // Set before the asynchronous lookup. showSelectItemDialog, queryItemInfo, refuseOutOfStock
            // and the error paths are what clear it again.
            setInQuery(true);
            if (listener != null) {
                listener.showMessage(activity.getString(R.string.please_waiting));
            }
            // 启用多规格时先查询规格列表
            if (GCFunc.isSelfPosSupDupSubNo()) {
                // With multiple specs enabled, the spec list is fetched first: exactly one result
                // looks up the original itemNo, any other size (including an empty list) opens the
                // selection dialog, and a failure clears the flag and shows the error.
                Rect.queryItemSaleInfoList(activity, itemNo.trim(), (success, resultData, message) -> {
                    // A destroyed activity ends the callback before any UI work.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    if (success && resultData != null) {
                        if (resultData != null && resultData.size() == 1) {
                            queryItemInfo(activity, itemNo, listener);
                        } else {
                            showSelectItemDialog(activity, listener, resultData);
                        }
                    } else {
                        setInQuery(false);
                        PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_item_notfound);
                        if (listener != null) {
                            listener.showMessage(message);
                        }
                        SylalinAlertDialog.show(activity, activity.getString(R.string.notice), activity.getString(R.string.code) + itemNo + activity.getString(R.string.query_error) + "\n" + message);
                    }
                });
            } else {
                queryItemInfo(activity, itemNo, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.showMessage(String.format(activity.getString(R.string.add_goods_error), e.getLocalizedMessage()));
            }
            setInQuery(false);
        }
    }

    private void showSelectItemDialog(Activity activity, SalePresenterListener listener, ArrayList<ItemInfo> itemInfos) {
        // 需要选规格，显示查询到的规格选择框
        SelectItemDialogFragment1 fragment = SelectItemDialogFragment1.newInstance(new AsyncCompleteBlockWithParcelable<ItemInfo>() {
            @Override
            public void onComplete(boolean success, ItemInfo res, String msg) {
                if (success && res != null) {
                    queryItemInfo(activity, res.item_no, listener);
                } else {
                    SalePresenter.this.setInQuery(false);
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        });
        fragment.setData(itemInfos);
        fragment.show(activity.getFragmentManager(), null);
    }

    private void queryItemInfo(Activity activity, String itemNo, SalePresenterListener listener) {
        // Looks up one item at quantity 1.0. On failure with no data it plays the not-found sound
        // and shows a confirm dialog; failure with data and success each go through the stock
        // check and, where needed, a price dialog.
        Rect.queryItemInfo(activity, itemNo.trim(), 1.0d, false, (success, data, message) -> {
            if (activity.isDestroyed()) {
                return;
            }
            if (!success) {
                if (data == null) {
                    PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_item_notfound);
                    if (listener != null) {
                        listener.showMessage(message);
                    }
                    String title = "\u6761\u7801[" + itemNo + "]\u67e5\u8be2\u5f02\u5e38\uff1a\n" + message;
                    // After the user confirms, and only when ExtFunc.isCancelItemConfirm() is
                    // true, an authorization fragment opens with the same title text; its
                    // completion callback does nothing.
                    SylalinAlertDialog.confirm(activity, activity.getString(R.string.notice), title, "\u786e\u5b9a", () -> {
                        if (ExtFunc.isCancelItemConfirm()) {
                            AuthorizeItemConfirmFragment.newInstance(new AsyncCompleteBlockWithParcelable<Object>() {
                                @Override
                                public void onComplete(boolean success, Object result, String msg) {

                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {

                                }
                            }, title).show(activity.getFragmentManager(), null);
                        }

                    });
                } else {
                    // A failed lookup that still returned data can be sold only when the
                    // SelfPosZeroPrice parameter is "Y"; the cashier then types the price, which
                    // becomes both sale_price and input_price.
                    if (DbDao.getSysParam("SelfPosZeroPrice", "N").equalsIgnoreCase("Y")) {
                        if (GCFunc.isOpenScanItemInfoVc()) {
                            PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_scan_iteminfo);
                        }
                        // A stock refusal returns before the flag-clearing line at the end;
                        // refuseOutOfStock clears the flag itself.
                        if (refuseOutOfStock(activity, listener, data, message)) return;
                        InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                            @Override
                            public void onComplete(boolean success, Double res, String message) {
                                if (success) {
                                    data.sale_price = res;
                                    data.input_price = res;
                                    if (listener != null) {
                                        listener.updateSaleFlowAndUI(data);
                                    }
                                }
                            }

                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags) {
                            }
                        }).show(activity.getFragmentManager(), null);
                    } else {
                        if (listener != null) {
                            listener.showMessage(message);
                        }
                        SylalinAlertDialog.show(activity, activity.getString(R.string.notice), "\u6761\u7801[" + itemNo + "]\u67e5\u8be2\u5f02\u5e38\uff1a\n" + message);
                    }
                }
            } else {
                if (GCFunc.isOpenScanItemInfoVc()) {
                    PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_scan_iteminfo);
                }
                if (refuseOutOfStock(activity, listener, data, message)) return;
                // A weighed item is sell_way "C" with posprczerosale "1"; such a line is added
                // even at price 0, while any other zero-price item asks for a price when
                // SelfPosZeroPrice is "Y".
                boolean weight = TextUtils.equals(data.sell_way, "C") && TextUtils.equals(data.posprczerosale, "1");
                if (data.sale_price == 0 && !weight && DbDao.getSysParam("SelfPosZeroPrice", "N").equalsIgnoreCase("Y")) {
                    InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                        @Override
                        public void onComplete(boolean success, Double res, String message) {
                            if (success) {
                                data.sale_price = res;
                                data.input_price = res;
                                if (listener != null) {
                                    listener.updateSaleFlowAndUI(data);
                                }
                            }
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    }).show(activity.getFragmentManager(), null);
                } else {
                    if (listener != null) {
                        listener.updateSaleFlowAndUI(data);
                    }
                }

            }
            // Cleared as soon as the branch has run, so the flag is already false while a
            // price-input dialog is still open.
            setInQuery(false);
        });
    }

    public boolean refuseOutOfStock(Activity activity, SalePresenterListener listener, SaleFlow data, String message) {
        // Applies only when stock checking is on and the line's item_stock is 0. Cart lines match
        // on item_no, trimmed and case-insensitive, and only the first match's quantity counts.
        if (GCFunc.checkStock() && data.item_stock == 0) {
            Collection<SaleFlow> saleflows = Collections2.filter(SaleViewModel.shareInstance().getSaleFlows(), saleFlow -> {
                if (saleFlow == null) return false;
                return saleFlow.item_no.trim().equalsIgnoreCase(data.item_no.trim());
            });
            double sale_qnty = 0;
            // Each iterator() call on the filtered view starts from the beginning, so next()
            // returns the first matching cart line.
            if (saleflows.iterator().hasNext()) {
                sale_qnty = saleflows.iterator().next().sale_qnty;
            }
            // Allowed when stock_qty is positive and incoming quantity plus cart quantity fits:
            // stock 5 with 4 in the cart and 1 scanned gives 5 <= 5, allowed; with 5 already in
            // the cart, 6 > 5 is refused.
            if (data.stock_qty > 0 && data.sale_qnty + sale_qnty <= data.stock_qty) {
            } else {
                if (listener != null) {
                    listener.showMessage(message);
                }
                SylalinAlertDialog.show(activity, activity.getString(R.string.notice), "\u5546\u54c1[" + data.item_name + "]\u8d1f\u5e93\u5b58\u4e0d\u5141\u8bb8\u9500\u552e");
                setInQuery(false);
                return true;
            }
        }
        return false;
    }

    public boolean refuseOutOfStock(Activity activity, ItemInfo data) {
        // item_stock is a string here, and "0" or "true" marks the item as stock-limited. Any
        // stock_qty below 1 is refused, e.g. 0.5. This overload ignores GCFunc.checkStock() and
        // leaves the lookup flag alone.
        if ((TextUtils.equals(data.item_stock, "0") || TextUtils.equals(data.item_stock, "true")) && (data.stock_qty <= 0 || 1 > data.stock_qty)) {
            SylalinAlertDialog.show(activity, activity.getString(R.string.notice), "\u5546\u54c1[" + data.item_name + "]\u8d1f\u5e93\u5b58\u4e0d\u5141\u8bb8\u9500\u552e");
            return true;
        }
        return false;
    }

    public boolean refuseOutOfStock(Activity activity, SaleFlow data) {
        // Same test as the four-argument overload, but the incoming quantity is taken as 1 instead
        // of data.sale_qnty, and no listener message is sent.
        if (GCFunc.checkStock() && data.item_stock == 0) {
            Collection<SaleFlow> saleflows = Collections2.filter(SaleViewModel.shareInstance().getSaleFlows(), saleFlow -> {
                if (saleFlow == null) return false;
                return saleFlow.item_no.trim().equalsIgnoreCase(data.item_no.trim());
            });
            double sale_qnty = 0;
            if (saleflows.iterator().hasNext()) {
                sale_qnty = saleflows.iterator().next().sale_qnty;
            }
            if (data.stock_qty > 0 && sale_qnty + 1 <= data.stock_qty) {
            } else {
                SylalinAlertDialog.show(activity, activity.getString(R.string.notice), "\u5546\u54c1[" + data.item_name + "]\u8d1f\u5e93\u5b58\u4e0d\u5141\u8bb8\u9500\u552e");
                setInQuery(false);
                return true;
            }
        }
        return false;
    }

    /**
     * 去除字符串前缀与后缀的空格，截取分割前缀与后缀的字符
     *
     * @return 分割后的条码
     */
    public String[] split(String searchText, String separator) {
        // Only the first character of each configured prefix and suffix is compared, and at most
        // one is removed from each end: with prefix "#" and suffix "@", "#123,456@" becomes
        // "123,456".
        String codeTemp = searchText.trim();
        String prefixZxWord = GCFunc.scancode_prefix();
        String suffixZxWord = GCFunc.scancode_suffix();

        if (!TextUtils.isEmpty(prefixZxWord) && !codeTemp.isEmpty() && codeTemp.charAt(0) == prefixZxWord.charAt(0)) {
            codeTemp = codeTemp.substring(1);
        }
        if (!TextUtils.isEmpty(suffixZxWord) && !codeTemp.isEmpty() && codeTemp.charAt(codeTemp.length() - 1) == suffixZxWord.charAt(0)) {
            codeTemp = codeTemp.substring(0, codeTemp.length() - 1);
        }
        // A code that is empty after stripping gives an empty array, which queryGoods treats as
        // nothing to look up.
        if (codeTemp.isEmpty()) {
            return new String[]{};
        }
        // Pattern.quote makes the separator literal, so "|" is not regex alternation; limit -1
        // keeps trailing empty parts, so "123," with "," gives ["123", ""].
        return codeTemp.split(Pattern.quote(String.valueOf(separator)), -1);
    }

    public synchronized void queryGoods(Activity activity, String barcode, SalePresenterListener listener, boolean isUseScanSymbol, String separator) {
        try {
            if (GCFunc.isHisenseHS210R()) {
                SoundPoolOpt.GSoundPoolOpt.playSound(1, 0);
            }
            if (isInQuery()) {
                try {
                    DbLog.writeLog("\u626b\u5546\u54c1\u8fd4\u56de", "", "\u4f60\u7684\u64cd\u4f5c\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7b49\u5f85\u5f53\u524d\u67e5\u8be2\u5b8c\u6210");
                } catch (Exception e) {
                }
                Toast.makeText(activity, activity.getString(R.string.query_wait_notice), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.showMessage(activity.getString(R.string.query_wait_notice));
                }
                return;
            }
            if (isItemPrice()) {
                try {
                    DbLog.writeLog("\u626b\u5546\u54c1\u8fd4\u56de", "", "\u5f53\u524d\u6b63\u5728\u53d6\u4ef7\u4e2d\uff0c\u6682\u4e0d\u652f\u6301\u6dfb\u52a0\u5546\u54c1[" + barcode + "]\uff0c\u907f\u514d\u6570\u636e\u9519\u4e71");
                } catch (Exception e) {
                }
                Toast.makeText(activity, activity.getString(R.string.get_price_wait_notice), Toast.LENGTH_SHORT).show();
                return;
            }
            if (isVipPrice()) {
                try {
                    DbLog.writeLog("\u626b\u5546\u54c1\u8fd4\u56de", "", "\u5f53\u524d\u6b63\u5728\u4f1a\u5458\u53d6\u4ef7\u4e2d\uff0c\u6682\u4e0d\u652f\u6301\u6dfb\u52a0\u5546\u54c1[" + barcode + "]\uff0c\u907f\u514d\u6570\u636e\u9519\u4e71");
                } catch (Exception e) {
                }
                Toast.makeText(activity, activity.getString(R.string.get_vip_price_wait_notice), Toast.LENGTH_SHORT).show();
                return;
            }
            setInQuery(true);
            if (listener != null) {
                listener.showMessage(activity.getString(R.string.please_waiting));
            }
            //去除字符串前缀与后缀的空格，截取分割前缀与后缀的字符
            DbLog.writeLog("\u4e00\u54c1\u591a\u7801", "", "searchText:" + barcode);
            // By default the input is split on runs of whitespace; a leading space yields an empty
            // first element.
            String[] listBarcode = barcode.split("\\s+");
            // With the scan symbol enabled and a non-empty separator, the prefix/suffix stripping
            // split replaces the whitespace split.
            if (isUseScanSymbol && !TextUtils.isEmpty(separator)) {
                listBarcode = split(barcode, separator);
            }
            if (listBarcode.length == 0) {
                setInQuery(false);
                return;
            }
            for (String singlebarcode : listBarcode) {
                // One lookup starts per barcode without waiting for the others, and each callback
                // clears the lookup flag at its end. A success adds the line directly, without the
                // zero-price dialog used in queryItemInfo.
                Rect.queryItemInfo(activity, singlebarcode, 1.0d, false, (success, data, message) -> {
                    if (activity.isDestroyed()) {
                        return;
                    }
                    if (!success) {
                        // A failure with no data shows a plain alert with the barcode and message;
                        // unlike queryItemInfo there is no authorization confirm.
                        if (data == null) {
                            PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_item_notfound);
                            if (listener != null) {
                                listener.showMessage(message);
                            }
                            SylalinAlertDialog.show(activity, activity.getString(R.string.notice), activity.getString(R.string.code) + singlebarcode + activity.getString(R.string.query_error) + "\n" + message);
                        } else {
                            if (DbDao.getSysParam("SelfPosZeroPrice", "N").equalsIgnoreCase("Y")) {
                                if (GCFunc.isOpenScanItemInfoVc()) {
                                    PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_scan_iteminfo);
                                }
                                if (refuseOutOfStock(activity, listener, data, message)) return;
                                InputSaleMoneyDialog.newInstance(new AsyncCompleteBlockWithParcelable<Double>() {
                                    @Override
                                    public void onComplete(boolean success, Double res, String message) {
                                        if (success) {
                                            data.sale_price = res;
                                            data.input_price = res;
                                            if (listener != null) {
                                                listener.updateSaleFlowAndUI(data);
                                            }
                                        }
                                    }

                                    @Override
                                    public int describeContents() {
                                        return 0;
                                    }

                                    @Override
                                    public void writeToParcel(Parcel dest, int flags) {
                                    }
                                }).show(activity.getFragmentManager(), null);
                            } else {
                                if (listener != null) {
                                    listener.showMessage(message);
                                }
                                SylalinAlertDialog.show(activity, activity.getString(R.string.notice), activity.getString(R.string.code) + singlebarcode + activity.getString(R.string.query_error) + "\n" + message);
                            }
                        }
                    } else {
                        if (GCFunc.isOpenScanItemInfoVc()) {
                            PlaySoundManager.getInstance(ApplicationEx.sContext).play(R.raw.vc_scan_iteminfo);
                        }
                        if (refuseOutOfStock(activity, listener, data, message)) return;
                        if (listener != null) {
                            listener.updateSaleFlowAndUI(data);
                        }
                    }
                    setInQuery(false);
                });
            }
        } catch (Exception e) {
            // Any exception before or while starting the lookups clears the flag and reports the
            // error through the listener.
            e.printStackTrace();
            if (listener != null) {
                listener.showMessage(String.format(activity.getString(R.string.add_goods_error), e.getLocalizedMessage()));
            }
            setInQuery(false);
        }
    }

    /**
     * Callbacks the sale screen implements: the member-input request from gotoPayActivity, status
     * text, adding a looked-up line to the cart, a refresh after remote pricing, and the
     * member-pricing result with its (isOk, isShow, message) flags.
     */
    public interface SalePresenterListener {
        void onTheVipInputLayoutClicked();

        void showMessage(String msg);

        void updateSaleFlowAndUI(SaleFlow saleFlow);

        void notifyDataSetChanged();

        void onApplyVip(boolean isOk, boolean isShow, String msg);
    }
}
