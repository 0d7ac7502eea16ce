/*
 * Keeps the payment flow records of the current bill in an in-memory list, writes additions and
 * removals through DbDao to the local database, and derives paid and outstanding amounts from that
 * list. Callers use one shared instance from shareInstance; init reloads the list for the bill
 * number BillNoUtil currently reports. Most addPayFlow overloads build a PayFlow stamped with bill
 * number, random bill number, bill total, operator, POS id and time, append it to the list, then
 * store it; the getPayFlow variants build a PayFlowError the same way but store nothing. The
 * startNewBill methods close the bill, either clearing everything or moving the bill's rows to the
 * next bill number and reloading.
 */
package com.sylalin.sspos.core.service;

import android.text.TextUtils;
import android.util.Log;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayCheckSpecSavResponse;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.PayFlowError;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.ExtFunc;

import java.util.ArrayList;
import java.util.Date;

public class PayViewModel {

    /**
     * Volatile so the unlocked null check in shareInstance sees either null or a fully constructed
     * instance.
     */
    private volatile static PayViewModel instance = null;

    /**
     * Double-checked lazy creation; the lock is the SaleViewModel class object, so it shares that
     * monitor with any code locking on that class. The constructor is public, so an instance made
     * with new has its own separate list.
     */
    public static PayViewModel shareInstance() {
        if (instance == null) {
            synchronized (SaleViewModel.class) {
                if (instance == null) {
                    instance = new PayViewModel();
                }
            }
        }
        return instance;
    }

    /**
     * Payment flows of the current bill. getPayFlows hands out this same list, so changes a caller
     * makes to it reach the paid total but not the database.
     */
    private ArrayList<PayFlow> mPayFlows;

    public PayViewModel() {
        mPayFlows = new ArrayList<PayFlow>();
    }

    /**
     * The list is cleared before the query, so if loading throws the list ends up empty rather
     * than holding the previous bill's flows.
     */
    public void init() {
        try {
            mPayFlows.clear();
            mPayFlows.addAll(DbDao.getPayFlows(BillNoUtil.getBillNo()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public double getTotalAmt() {
        try {
            // Failures are logged and then rethrown unchecked. getTotalAmount calls the same query
            // without logging.
            return DbDao.getBillTotalAmount(BillNoUtil.getBillNo());
        } catch (Exception ex) {
            ex.printStackTrace();
            DbLog.writeLog("getTotalAmt异常", BillNoUtil.getBillNo(), "Exception：" + " = " + ex.getLocalizedMessage());
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sums pay_amount over the in-memory list only, so flows kept only in memory, such as CHG
     * flows from the Payment overload, count here; an empty list gives 0.0. No rounding is done
     * here, and each call writes two log entries.
     */
    public double getAlreadyPayAmt() {
        double ret = 0.0;
        DbLog.writeLog("付款", BillNoUtil.getBillNo(), "已付金额记录：" + " = " + mPayFlows.size());
        for (PayFlow payFlow : mPayFlows) {
            ret += payFlow.pay_amount;
        }
        DbLog.writeLog("付款", BillNoUtil.getBillNo(), "已付金额：" + "  " + ret);
        return ret;
    }

    /**
     * Clears memory only; the stored rows remain, and a later init brings them back.
     */
    public void clearPayAmt() {
        if (mPayFlows != null)
            mPayFlows.clear();
    }

    /**
     * Rounded to two places so float sums such as 30.1 + 50.0 do not leave residues. Example:
     * total 100.00, flows 30.10 and 50.00, result 19.90. No clamping is done, so an overpaid bill
     * gives a negative value.
     */
    public double getCurrentNeedPayAmt() {
        // When getTotalAmt fails its exception propagates to the caller.
        return ExtFunc.round(getTotalAmt() - getAlreadyPayAmt(), 2);
    }

    public ArrayList<PayFlow> getPayFlows() {
        return mPayFlows;
    }

    // 写付款流水号
    public void addPayFlow(final String pay_way, final String pay_name, final String card_no,
                           final double pay_amount, final String memo, final String tradeTime, final String sale_man, final String vip_no) {
        // Unlike the other overloads, pay_name, sale_man and vip_no all come from the caller
        // instead of the SaleMan parameter and stored VipInfo. Any exception, including the
        // RuntimeException from getTotalAmt, is logged and swallowed, so the caller gets no signal
        // that nothing was added.
        try {
            PayFlow payflow = new PayFlow();
            // flow_id is one above the highest id held in memory, not read from the database.
            payflow.flow_id = nextFlowId();
            payflow.flow_no = BillNoUtil.getBillNo();
            payflow.flowno_rand = BillNoUtil.getRandomBillNo();
            // The bill total at the moment of payment is recorded on each flow and queried again
            // for every flow built.
            payflow.sale_amount = getTotalAmt();
            payflow.branch_no = DbDao.getSysParam("branchNo");
            payflow.pay_way = pay_way;
            payflow.pay_name = pay_name;
            payflow.sell_way = "A";
            payflow.card_no = card_no;
            payflow.vip_no = vip_no;
            payflow.coin_no = "RMB";
            payflow.coin_rate = 1.00;
            payflow.pay_amount = pay_amount;
            payflow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payflow.oper_id = GCFunc.getOperID();
            payflow.counter_no = "9999";
            payflow.sale_man = sale_man;
            payflow.memo = memo;
            payflow.voucher_no = "";
            payflow.shift_no = "";
            payflow.posid = GCFunc.getPosID();
            payflow.TradeTime = tradeTime;
            // The flow is appended before the database write. If that write throws, the flow stays
            // in memory only until the next init reloads from the database.
            mPayFlows.add(payflow);
            DbDao.addPayFlow(payflow);
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payflow.pay_amount));
        } catch (Exception ex) {
            ex.printStackTrace();
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水异常：" + ex.getLocalizedMessage());
        }

    }

    /**
     * One above the largest flow_id in memory, or 1 for an empty list. Example: held ids 1, 2, 5
     * give 6. Removing the highest id lets it be handed out again: after removing 3 from ids 1, 2,
     * 3 the next id is 3.
     */
    private int nextFlowId() {
        int max = 0;
        for (PayFlow flow : mPayFlows) {
            max = Math.max(max, flow.flow_id);
        }
        return max + 1;
    }

    /**
     * Records a flow carrying shopid, voucherid and platform_flag; pay_name is left unset.
     * Exceptions are only printed, not written to DbLog, so a failure leaves no entry in the bill
     * log.
     */
    public void addPayFlowShp(final String pay_way, final String card_no,
                           final double pay_amount, final String memo, final String tradeTime,final String shopid, String vip_no, String voucherid,String platform_flag) {
        try {
            PayFlow payflow = new PayFlow();
            payflow.flow_id = nextFlowId();
            payflow.flow_no = BillNoUtil.getBillNo();
            payflow.flowno_rand = BillNoUtil.getRandomBillNo();
            payflow.sale_amount = getTotalAmt();
            payflow.branch_no = DbDao.getSysParam("branchNo");
            payflow.pay_way = pay_way;
            payflow.sell_way = "A";
            payflow.card_no = card_no;
            VipInfo vipInfo= DbDao.getVipInfo();
            // A stored VipInfo wins. The vip_no argument is used only when no VipInfo is held.
            payflow.vip_no = vipInfo == null ? vip_no : vipInfo.card_id;
            payflow.coin_no = "RMB";
            payflow.coin_rate = 1.00;
            payflow.pay_amount = pay_amount;
            payflow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payflow.oper_id = GCFunc.getOperID();
            payflow.counter_no = "9999";
            String saleManStr = DbDao.getSysParam("SaleMan");
            // TextUtils.isEmpty covers both null and "", so an unset SaleMan parameter falls back
            // to 9999.
            payflow.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : "9999";
            payflow.memo = memo;
            payflow.voucher_no = "";
            payflow.shift_no = "";
            payflow.posid = GCFunc.getPosID();
            payflow.TradeTime = tradeTime;
            payflow.shopid = shopid;
            payflow.voucherid=voucherid;
            payflow.platform_flag = platform_flag;
            mPayFlows.add(payflow);
            DbDao.addPayFlow(payflow);
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payflow.pay_amount) + " platform_flag = " + platform_flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 礼品金额支付
    public void addPayFlow(final String pay_way, final String card_no,
                           final double pay_amount, final String memo, final String tradeTime,final String gift_type_id) {
        // Gift-amount flow: same fields as the plain overload plus gift_type_id. vip_no is "" when
        // no VipInfo is stored.
        try {
            final String saleManDefault = "9999";
            PayFlow payflow = new PayFlow();
            payflow.flow_id = nextFlowId();
            payflow.flow_no = BillNoUtil.getBillNo();
            payflow.flowno_rand = BillNoUtil.getRandomBillNo();
            payflow.sale_amount = getTotalAmt();
            payflow.branch_no = DbDao.getSysParam("branchNo");
            payflow.pay_way = pay_way;
            payflow.sell_way = "A";
            payflow.card_no = card_no;
            VipInfo vipInfo= DbDao.getVipInfo();
            payflow.vip_no = vipInfo == null ? "" : vipInfo.card_id;
            payflow.coin_no = "RMB";
            payflow.coin_rate = 1.00;
            payflow.pay_amount = pay_amount;
            payflow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payflow.oper_id = GCFunc.getOperID();
            payflow.counter_no = "9999";
            String saleManStr = DbDao.getSysParam("SaleMan");
            payflow.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : saleManDefault;

            payflow.memo = memo;
            payflow.voucher_no = "";
            payflow.shift_no = "";
            payflow.posid = GCFunc.getPosID();
            payflow.TradeTime = tradeTime;
            payflow.gift_type_id = gift_type_id;
            mPayFlows.add(payflow);
            DbDao.addPayFlow(payflow);
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payflow.pay_amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //给充值卡用
    public void addPayFlow(final String pay_way, final String card_no,
                           final double pay_amount, final String memo, final String tradeTime,final double rebateAmount,
                           final double rechargeAmount,final String operateOrderNo) {
        // The signature takes rebateAmount before rechargeAmount, the reverse of the getPayFlow
        // variant below, so arguments must be passed in this order. Both amounts are stored next
        // to pay_amount and written to the log.
        try {
            final String saleManDefault = "9999";
            PayFlow payflow = new PayFlow();
            payflow.flow_id = nextFlowId();
            payflow.flow_no = BillNoUtil.getBillNo();
            payflow.flowno_rand = BillNoUtil.getRandomBillNo();
            payflow.sale_amount = getTotalAmt();
            payflow.branch_no = DbDao.getSysParam("branchNo");
            payflow.pay_way = pay_way;
            payflow.sell_way = "A";
            payflow.card_no = card_no;
            VipInfo vipInfo= DbDao.getVipInfo();
            payflow.vip_no = vipInfo == null ? "" : vipInfo.card_id;
            payflow.coin_no = "RMB";
            payflow.coin_rate = 1.00;
            payflow.pay_amount = pay_amount;
            payflow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payflow.oper_id = GCFunc.getOperID();
            payflow.counter_no = "9999";
            String saleManStr = DbDao.getSysParam("SaleMan");
            payflow.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : saleManDefault;
            payflow.memo = memo;
            payflow.voucher_no = "";
            payflow.shift_no = "";
            payflow.posid = GCFunc.getPosID();
            payflow.TradeTime = tradeTime;
            payflow.rechargeAmount = rechargeAmount;
            payflow.rebateAmount = rebateAmount;
            payflow.operateOrderNo = operateOrderNo;
            mPayFlows.add(payflow);
            DbDao.addPayFlow(payflow);
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payflow.pay_amount)
                    +"  扣减充值卡实付金额:" + String.format("%.2f", payflow.rechargeAmount) + " 扣减充值卡赠送金额：" + String.format("%.2f", payflow.rebateAmount)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one flow per response element, each with that element's pay_amt and specsav_id, and
     * returns the flows built. Example: held max id 2 and three elements give ids 3, 4, 5, since
     * each append raises the max before the next nextFlowId call. An empty list returns an empty
     * list; a null list throws from list.size() outside any try.
     */
    public ArrayList<PayFlow> addPayFlow(final String pay_way, final String card_no,
                           final String memo, final String tradeTime, ArrayList<PayCheckSpecSavResponse> list) {
        final String saleManDefault = "9999";
        ArrayList<PayFlow> mypayFlows = new ArrayList<>();
        for(int i=0; i<list.size(); ++i) {
            // The try is per element, so a failure skips only that element and the loop continues
            // with the rest.
            try {
                PayFlow payflow = new PayFlow();
                payflow.flow_id = nextFlowId();
                payflow.flow_no = BillNoUtil.getBillNo();
                payflow.flowno_rand = BillNoUtil.getRandomBillNo();
                payflow.sale_amount = getTotalAmt();
                payflow.branch_no = DbDao.getSysParam("branchNo");
                payflow.pay_way = pay_way;
                payflow.sell_way = "A";
                payflow.card_no = card_no;
                VipInfo vipInfo = DbDao.getVipInfo();
                payflow.vip_no = vipInfo == null ? "" : vipInfo.card_id;
                payflow.coin_no = "RMB";
                payflow.coin_rate = 1.00;
                payflow.pay_amount = list.get(i).pay_amt;
                payflow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
                payflow.oper_id = GCFunc.getOperID();
                payflow.counter_no = "9999";
                String saleManStr = DbDao.getSysParam("SaleMan");
                payflow.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : saleManDefault;
                payflow.memo = memo;
                payflow.voucher_no = "";
                payflow.shift_no = "";
                payflow.posid = GCFunc.getPosID();
                payflow.TradeTime = tradeTime;
                payflow.specsav_id = list.get(i).specsav_id;
                // The flow joins the returned list before the database write, so an element whose
                // write throws is still returned and held in memory.
                mypayFlows.add(payflow);
                mPayFlows.add(payflow);
                DbDao.addPayFlow(payflow);
                DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payflow.pay_amount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mypayFlows;

    }

    public void addPayFlow(final String pay_way, final String card_no,
                           final double pay_amount, final String memo, final String tradeTime) {
        // Plain overload: pay_name is left unset, the salesman comes from the SaleMan parameter,
        // and vip_no from the stored VipInfo or "".
        try {
            final String saleManDefault = "9999";
            PayFlow payflow = new PayFlow();
            payflow.flow_id = nextFlowId();
            payflow.flow_no = BillNoUtil.getBillNo();
            payflow.flowno_rand = BillNoUtil.getRandomBillNo();
            payflow.sale_amount = getTotalAmt();
            payflow.branch_no = DbDao.getSysParam("branchNo");
            payflow.pay_way = pay_way;
            payflow.sell_way = "A";
            payflow.card_no = card_no;
            VipInfo vipInfo = DbDao.getVipInfo();
            payflow.vip_no = vipInfo == null ? "" : vipInfo.card_id;
            payflow.coin_no = "RMB";
            payflow.coin_rate = 1.00;
            payflow.pay_amount = pay_amount;
            payflow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payflow.oper_id = GCFunc.getOperID();
            payflow.counter_no = "9999";
            String saleManStr = DbDao.getSysParam("SaleMan");
            payflow.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : saleManDefault;
            payflow.memo = memo;
            payflow.voucher_no = "";
            payflow.shift_no = "";
            payflow.posid = GCFunc.getPosID();
            payflow.TradeTime = tradeTime;
            mPayFlows.add(payflow);
            DbDao.addPayFlow(payflow);
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payflow.pay_amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 服务小票写付款流水号 */
    public void addPayFlow(final String pay_way, final String card_no,
                           final double pay_amount, final String memo, final String tradeTime, final String sxp_trade_no, final String jy_trade_no, final String sh_trade_no, final String buyer_user_id) {
        // Same as the plain overload plus the three trade numbers and buyer_user_id taken from the
        // caller.
        try {
            final String saleManDefault = "9999";
            PayFlow payflow = new PayFlow();
            payflow.flow_id = nextFlowId();
            payflow.flow_no = BillNoUtil.getBillNo();
            payflow.flowno_rand = BillNoUtil.getRandomBillNo();
            payflow.sale_amount = getTotalAmt();
            payflow.branch_no = DbDao.getSysParam("branchNo");
            payflow.pay_way = pay_way;
            payflow.sell_way = "A";
            payflow.card_no = card_no;
            VipInfo vipInfo = DbDao.getVipInfo();
            payflow.vip_no = vipInfo == null ? "" : vipInfo.card_id;
            payflow.coin_no = "RMB";
            payflow.coin_rate = 1.00;
            payflow.pay_amount = pay_amount;
            payflow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payflow.oper_id = GCFunc.getOperID();
            payflow.counter_no = "9999";
            String saleManStr = DbDao.getSysParam("SaleMan");
            payflow.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : saleManDefault;
            payflow.memo = memo;
            payflow.voucher_no = "";
            payflow.shift_no = "";
            payflow.posid = GCFunc.getPosID();
            payflow.TradeTime = tradeTime;
            payflow.sxp_trade_no = sxp_trade_no;
            payflow.jy_trade_no = jy_trade_no;
            payflow.sh_trade_no = sh_trade_no;
            payflow.buyer_user_id = buyer_user_id;
            mPayFlows.add(payflow);
            DbDao.addPayFlow(payflow);
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payflow.pay_amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 写付款流水号（取出）
    public PayFlowError getPayFlow(final String pay_way, final String card_no,
                                   final double pay_amount, final String memo, final String tradeTime) {
        // Builds the record without adding it to mPayFlows or the database, so it has no effect on
        // paid totals. Any exception, including a failing total query, makes it return null, and
        // callers must check for that.
        try {
            final String saleManDefault = "9999";
            PayFlowError payFlowError = new PayFlowError();
            // Uses list size plus one, not nextFlowId. The two differ when ids have gaps: held ids
            // 1 and 3 give 3 here but 4 from nextFlowId.
            payFlowError.flow_id = mPayFlows.size() + 1;
            payFlowError.flow_no = BillNoUtil.getBillNo();
            payFlowError.flowno_rand = BillNoUtil.getRandomBillNo();
            payFlowError.sale_amount = getTotalAmt();
            payFlowError.branch_no = DbDao.getSysParam("branchNo");
            payFlowError.pay_way = pay_way;
            payFlowError.sell_way = "A";
            payFlowError.card_no = card_no;
            VipInfo vipInfo = DbDao.getVipInfo();
            payFlowError.vip_no = vipInfo == null ? "" : vipInfo.card_id;
            payFlowError.coin_no = "RMB";
            payFlowError.coin_rate = 1.00;
            payFlowError.pay_amount = pay_amount;
            payFlowError.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payFlowError.oper_id = GCFunc.getOperID();
            payFlowError.counter_no = "9999";
            String saleManStr = DbDao.getSysParam("SaleMan");
            payFlowError.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : saleManDefault;
            payFlowError.memo = memo;
            payFlowError.voucher_no = "";
            payFlowError.shift_no = "";
            payFlowError.posid = GCFunc.getPosID();
            payFlowError.TradeTime = tradeTime;
            DbLog.writeLog("核销", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payFlowError.pay_amount));
            return payFlowError;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Like the five-argument getPayFlow, but also carries recharge, rebate and specsav_id;
     * rechargeAmount comes before rebateAmount here.
     */
    public PayFlowError getPayFlow(final String pay_way, final String card_no, final double pay_amount,
                                   final String memo, final String tradeTime,final double rechargeAmount,final double rebateAmount, final String specsav_id) {
        final String saleManDefault = "9999";
        try {
            PayFlowError payFlowError = new PayFlowError();
            payFlowError.flow_id = mPayFlows.size() + 1;
            payFlowError.flow_no = BillNoUtil.getBillNo();
            payFlowError.flowno_rand = BillNoUtil.getRandomBillNo();
            payFlowError.sale_amount = getTotalAmt();
            payFlowError.branch_no = DbDao.getSysParam("branchNo");
            payFlowError.pay_way = pay_way;
            payFlowError.sell_way = "A";
            payFlowError.card_no = card_no;
            VipInfo vipInfo = DbDao.getVipInfo();
            payFlowError.vip_no = vipInfo == null ? "" : vipInfo.card_id;
            payFlowError.coin_no = "RMB";
            payFlowError.coin_rate = 1.00;
            payFlowError.pay_amount = pay_amount;
            payFlowError.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payFlowError.oper_id = GCFunc.getOperID();
            payFlowError.counter_no = "9999";
            String saleManStr = DbDao.getSysParam("SaleMan");
            payFlowError.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : saleManDefault;
            payFlowError.memo = memo;
            payFlowError.voucher_no = "";
            payFlowError.shift_no = "";
            payFlowError.posid = GCFunc.getPosID();
            payFlowError.TradeTime = tradeTime;
            payFlowError.rechargeAmount = rechargeAmount;
            payFlowError.rebateAmount = rebateAmount;
            // operateOrderNo takes the memo value, since this method has no separate order-number
            // parameter.
            payFlowError.operateOrderNo = memo;
            payFlowError.specsav_id = specsav_id;
            DbLog.writeLog("核销", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" + String.format("%.2f", payFlowError.pay_amount) + " specsav_id:" + specsav_id);
            return payFlowError;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //退货使用
    public void addPayFlowReturn(final String pay_way, final String card_no,
                                   final double pay_amount, final String memo, final String tradeTime,final String refundOrderNo) {
        // Return flow: identical to the plain overload except sell_way B and the refundOrderNo
        // taken from the caller.
        try {
            final String saleManDefault = "9999";
            PayFlow payflow = new PayFlow();
            payflow.flow_id = nextFlowId();
            payflow.flow_no = BillNoUtil.getBillNo();
            payflow.flowno_rand = BillNoUtil.getRandomBillNo();
            payflow.sale_amount = getTotalAmt();
            payflow.branch_no = DbDao.getSysParam("branchNo");
            payflow.pay_way = pay_way;
            payflow.sell_way = "B";
            payflow.card_no = card_no;
            VipInfo vipInfo= DbDao.getVipInfo();
            payflow.vip_no = vipInfo == null ? "" : vipInfo.card_id;
            payflow.coin_no = "RMB";
            payflow.coin_rate = 1.00;
            payflow.pay_amount = pay_amount;
            payflow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
            payflow.oper_id = GCFunc.getOperID();
            payflow.counter_no = "9999";
            String saleManStr = DbDao.getSysParam("SaleMan");
            payflow.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : saleManDefault;
            payflow.memo = memo;
            payflow.voucher_no = "";
            payflow.shift_no = "";
            payflow.posid = GCFunc.getPosID();
            payflow.TradeTime = tradeTime;
            payflow.refundOrderNo = refundOrderNo;
            mPayFlows.add(payflow);
            DbDao.addPayFlow(payflow);
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + pay_way + " 金额：" +  String.format("%.2f", payflow.pay_amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 写付款流水号（取出）
    public void addPayFlow(final String payCode, final String card_no,
                           final double pay_amount, final String memo, final boolean oppo, final String tradeTime,
                           final String voucher_no,final String refundOrderNo,final String operateOrderNo) {
        // When no stored Payment matches, a CHG code gets a Payment named 抹零 and any other code
        // gets a default one. payCode must be non-null in that case, because equalsIgnoreCase is
        // called on it. No exception is caught here or in the overload it calls, so failures reach
        // the caller.
        Payment payment = DbDao.getPayment(payCode);
        if (payment == null) {
            if (payCode.equalsIgnoreCase("CHG")) {
                payment = Payment.createPayment(payCode, "抹零");
            } else {
                payment = Payment.createPayment(payCode);
            }
        }
        addPayFlow(payment, card_no, pay_amount, memo, oppo, tradeTime, voucher_no, refundOrderNo, operateOrderNo);

    }

    /**
     * Unlike the string-based overloads, pay_way, pay_name, coin_no and coin_rate come from the
     * Payment, branch_no comes from GCFunc instead of the branchNo parameter, sell_way is always
     * B, and voucher_no is taken from the caller.
     */
    public void addPayFlow(Payment payment, final String card_no,
                           final double pay_amount, final String memo, final boolean oppo, final String tradeTime,
                           final String voucher_no,final String refundOrderNo,final String operateOrderNo) {
        PayFlow payFlow = new PayFlow();
        payFlow.flow_id = nextFlowId();
        payFlow.flow_no = BillNoUtil.getBillNo();
        payFlow.flowno_rand = BillNoUtil.getRandomBillNo();
        // Outside any try, so a failing total query throws the RuntimeException from getTotalAmt
        // to the caller before anything is added.
        payFlow.sale_amount = getTotalAmt();
        payFlow.branch_no = GCFunc.getBranchNo();
        payFlow.pay_way = payment.pay_way;
        payFlow.pay_name = payment.pay_name;
        payFlow.sell_way = "B";
        payFlow.card_no = card_no;
        VipInfo vipInfo= DbDao.getVipInfo();
        payFlow.vip_no = vipInfo == null ? "" : vipInfo.card_id;
        payFlow.coin_no = "RMB";
        // RMB stays as the currency unless the payment names one.
        if (!TextUtils.isEmpty(payment.coin_no)) {
            payFlow.coin_no = payment.coin_no;
        }
        payFlow.coin_rate = payment.rate;
        payFlow.pay_amount = pay_amount;
        payFlow.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        payFlow.oper_id = GCFunc.getOperID();
        payFlow.counter_no = "9999";
        String saleManStr = DbDao.getSysParam("SaleMan");
        payFlow.sale_man = !TextUtils.isEmpty(saleManStr) ? saleManStr : "9999";
        payFlow.memo = memo;
        payFlow.voucher_no = voucher_no;
        payFlow.shift_no = "";
        payFlow.posid = GCFunc.getPosID();
        payFlow.TradeTime = tradeTime;
        payFlow.refundOrderNo = refundOrderNo;
        payFlow.operateOrderNo = operateOrderNo;
        // Added to memory before the CHG check, so a CHG flow counts in getAlreadyPayAmt and
        // getCurrentNeedPayAmt but is gone after the next init.
        mPayFlows.add(payFlow);
        // 假如是抹零，则不写入数据库！！！
        if (!payFlow.pay_way.equalsIgnoreCase("CHG")) {
            try {
                // For stored flows, flow_id is replaced with the value addPayFlow returns. A CHG
                // flow keeps the in-memory id, one above the highest held, for example 3 when
                // flows 1 and 2 are held.
                payFlow.flow_id = DbDao.addPayFlow(payFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The amount is logged unformatted here, unlike the two-decimal format used elsewhere.
        DbLog.writeLog("结账", BillNoUtil.getBillNo(), "写付款流水 PayWay:" + payment.pay_way + " SellWay:" + payFlow.sell_way + " 金额：" + payFlow.pay_amount);
    }

    /**
     * The in-memory removal uses List.remove(Object), which matches by equals. The database delete
     * is keyed by flow_no and flow_id, so the flow's id must match the stored one. The delete is
     * outside the try and its exceptions reach the caller; only the logging is guarded.
     */
    public void removePayFlow(final PayFlow payflow) {
        Log.e("移除付款流水前size",mPayFlows.size()+"");
        mPayFlows.remove(payflow);
        DbDao.removePayFlow(payflow.flow_no, payflow.flow_id);
        try {
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "移除付款流水 PayWay:" + payflow.pay_way + " 金额：" + String.format("%.2f", payflow.pay_amount));
            Log.e("移除付款流水后size",mPayFlows.size()+"");
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Wipes the current bill: payment flows in memory and database, stored VIP info, and sale
     * flows. It then resets the SaleMan parameter unless SelfPosUpFlowSaleMan is 1. That parameter
     * must be non-null, since equalsIgnoreCase is called on it.
     */
    public void startNewBill() {
        mPayFlows.clear();

        DbDao.clearPayFlow();
        DbDao.setVipInfo(null);
        SaleViewModel.shareInstance().clearSaleFlows(1);

        String SelfPosUpFlowSaleMan = DbDao.getSysParam("SelfPosUpFlowSaleMan");
        if (!SelfPosUpFlowSaleMan.equalsIgnoreCase("1")) {
            String loginSaleMan = DbDao.getSysParam("LoginSaleMan");
            // An empty login salesman or 9999 sets SaleMan to 9999; any other value copies the
            // login salesman.
            if (TextUtils.isEmpty(loginSaleMan) || TextUtils.equals("9999", loginSaleMan)) {
                DbDao.setSysParam("SaleMan","9999");
            } else {
                DbDao.setSysParam("SaleMan",loginSaleMan);
            }
        }

        try {
            // getNewBillNo runs here as the log's bill-number argument. If it throws, the catch
            // logs against the number getBillNo then returns.
            DbLog.writeLog("结账", BillNoUtil.getNewBillNo(), "开始新的一单");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            DbLog.writeLog("结账", BillNoUtil.getBillNo(), "开始新的一单出现异常：" + ex.getMessage());
        }
    }

    /**
     * Drops all payments but keeps the bill's goods. Sale flows, returned sale flows, gift
     * certificates and random-discount info are moved from the old bill number to the new one and
     * the sale list is reloaded. VIP info and SaleMan are left as they are.
     */
    public void startNewBill1() {
        mPayFlows.clear();
        DbDao.clearPayFlow();

        // The old number must be read before getNewBillNo and the new one after, because the
        // update calls take them as the from and to keys.
        String cur = BillNoUtil.getBillNo();
        BillNoUtil.getNewBillNo();
        String curBillNo = BillNoUtil.getBillNo();

        try {
            // The bill number has already advanced at this point. If one update throws, the later
            // updates and the reloads are skipped, and the catch logs against the new number.
            DbDao.updateBackSaleFlows(cur, curBillNo);
            DbDao.updateSaleFlows(cur, curBillNo);
            DbDao.updateGiftCertificate(cur, curBillNo);
            DbDao.updatePRandInfo(cur, curBillNo);

            SaleViewModel.shareInstance().init();
            DbLog.writeLog("结账", curBillNo, "开始新的一单保留商品列表：" + SaleViewModel.shareInstance().getSaleFlows().size());

            ArrayList<GiftCertificate> gifts = DbDao.getBillGifts(curBillNo);
            DbLog.writeLog("结账", curBillNo, "开始新的一单保留促销券列表：" + (gifts == null ? "0" : gifts.size()));
            PRandInfo info = DbDao.getPRandInfo(curBillNo);
            DbLog.writeLog("结账", curBillNo, "开始新的一单保留随机立减促销信息：" + (info == null ? "" : info.toString()));
        } catch (Exception ex) {
            ex.printStackTrace();
            DbLog.writeLog("结账", curBillNo, "开始新的一单出现异常：" + ex.getMessage());
        }

        try {
            DbLog.writeLog("结账", curBillNo, "开始新的一单");
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Moves the whole bill, payments included, to the next bill number. No list clear is needed
     * beforehand because init clears and reloads mPayFlows under the new number.
     */
    public void startNewBill2() {

        String cur = BillNoUtil.getBillNo();
        BillNoUtil.getNewBillNo();
        String curBillNo = BillNoUtil.getBillNo();

        try {
            DbDao.updateBackSaleFlows(cur, curBillNo);
            DbDao.updateSaleFlows(cur, curBillNo);
            DbDao.updateGiftCertificate(cur, curBillNo);
            DbDao.updatePRandInfo(cur, curBillNo);
            // Old-number payment rows are deleted only when updatePayFlow returns true.
            if(DbDao.updatePayFlow(cur, curBillNo)){
                DbDao.removePayFlow(cur);
            }

            SaleViewModel.shareInstance().init();
            // Reloads the shared instance, which is this object only when the method is called on
            // the instance shareInstance returns.
            shareInstance().init();
            DbLog.writeLog("结账", curBillNo, "开始新的一单保留商品列表：" + SaleViewModel.shareInstance().getSaleFlows().size());

            DbLog.writeLog("结账", curBillNo,
                    "开始新的一单保留支付列表：" + shareInstance().getPayFlows().size());

            ArrayList<GiftCertificate> gifts = DbDao.getBillGifts(curBillNo);
            DbLog.writeLog("结账", curBillNo, "开始新的一单保留促销券列表：" + (gifts == null ? "0" : gifts.size()));
            PRandInfo info = DbDao.getPRandInfo(curBillNo);
            DbLog.writeLog("结账", curBillNo, "开始新的一单保留促销券列表：" + (info == null ? "" : info.toString()));
        } catch (Exception ex) {
            ex.printStackTrace();
            DbLog.writeLog("结账", curBillNo, "开始新的一单出现异常：" + ex.getMessage());
        }

        try {
            DbLog.writeLog("结账", curBillNo, "开始新的一单");
        }
        catch (Exception ignored) {
        }
    }
    //原单实收金额
    public double getSrcTotalAmount() {
        // Queries the original bill's total for the current bill number on every call; nothing is
        // cached.
        return DbDao.getBillSrcTotalAmount(BillNoUtil.getBillNo());
    }

    //实收金额
    public double getTotalAmount() {
        return DbDao.getBillTotalAmount(BillNoUtil.getBillNo());
    }

    //促销金额
    public double getPromotionAmount() {
        // Queried from the database on each call for the current bill number.
        return DbDao.getBillPromotionAmount(BillNoUtil.getBillNo());
    }

    /**
     * Returns a new list without flows that have a non-empty specsav_id; the PayFlow objects
     * themselves are shared with mPayFlows, not copied.
     */
    public ArrayList<PayFlow> getPayFlows1(){
        ArrayList<PayFlow> temp = new ArrayList<>();
        temp.addAll(this.mPayFlows);
        // Iterating from the end keeps unvisited indices valid after a removal. Example: [a,
        // b(specsav), c] keeps c at i=2, removes b at i=1, keeps a at i=0, giving [a, c].
        for (int i = temp.size()-1;i>=0;i--){
            if (!TextUtils.isEmpty(temp.get(i).specsav_id)){
                temp.remove(i);
            }
        }
        return temp;
    }
}
