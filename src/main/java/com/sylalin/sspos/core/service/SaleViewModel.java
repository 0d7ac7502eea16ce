/*
 * Keeps the current bill's sale lines (SaleFlow rows), gift certificates and random-discount
 * promotion in memory, and mirrors each change into the local database through DbDao, logging it
 * through DbLog. One shared instance is reached through shareInstance. init reloads the rows
 * stored under the current bill number. The add, update and remove methods change the in-memory
 * list and the stored rows together, and mItemAddAtTail decides whether new or merged rows go at
 * the end or the front. Totals are summed from in-memory rows whose flow_no equals the current
 * bill number, and the exception-bill methods set an unfinished bill aside and start a new one
 * through PayViewModel.
 */
package com.sylalin.sspos.core.service;

import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.pojo.VerifyPayBillInfo;
import com.sylalin.sspos.core.util.ExtFunc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SaleViewModel {

    /**
     * Volatile so that a thread reading a non-null value in shareInstance also sees the fully
     * built object.
     */
    private static volatile SaleViewModel instance = null;
    /**
     * Copied into sell_way of every row built here; "A" is the default, and rows whose sell way is
     * "C" are left out of the bill total.
     */
    private String mSaleWay;
    /**
     * Stays true until setItemAddAtTail reads the system parameter; it steers insert position in
     * every add method and the list reversal in init and addSaleFlows.
     */
    private boolean mItemAddAtTail;

    /**
     * Public and also returned as-is by getSaleFlows, so callers share this one list object with
     * the model.
     */
    public ArrayList<SaleFlow> mSaleFlows;
    public ArrayList<GiftCertificate> listGifts; //礼券
    /**
     * Set only after addPromRnInfo has stored the info in the database; clearPRandInfo sets it to
     * null.
     */
    public PRandInfo mPRandInfo;

    /**
     * The constructor is public, so objects other than the shareInstance one can exist; each
     * starts with sell way "A", empty lists and tail insertion.
     */
    public SaleViewModel() {
        super();
        mSaleWay = "A";
        mSaleFlows = new ArrayList<>();
        listGifts = new ArrayList<>();
        mItemAddAtTail = true;
    }

    public static SaleViewModel shareInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (SaleViewModel.class) {
                if (instance == null) {
                    instance = new SaleViewModel();
                }
            }
        }
        return instance;
    }

    public boolean init() {
        // Resets the sell way to "A" before reloading, so an earlier init(String) value does not
        // carry over.
        mSaleWay = "A";
        return init(mSaleWay);
    }

    public boolean init(String sellway) {
        try {
            mSaleWay = sellway;
            // The list is emptied first, so if loading throws, the method returns false with an
            // empty list.
            mSaleFlows.clear();
            //初始化商品列表
            String bill_no = BillNoUtil.getBillNo();
            ArrayList<SaleFlow> _list = DbDao.getSaleFlows(bill_no);
            // When mItemAddAtTail is true the loaded rows are reversed before being added; a null
            // list skips the reversal, and addAll then throws and the catch returns false.
            if (_list != null && _list.size() > 0 && mItemAddAtTail) {
                Collections.reverse(_list);
            }

            mSaleFlows.addAll(_list);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ArrayList<SaleFlow> getSaleFlows() {
        return mSaleFlows;
    }

    public ArrayList<GiftCertificate> getListGifts() {
        return listGifts;
    }

    public boolean setItemAddAtTail() {
        // A stored value of "0" selects tail insertion; any other value, "1" included, selects
        // head insertion. "0" is passed as the default argument.
        String selfposAddItemUp = DbDao.getSysParam("SelfposAddItemUp", "0");
        //0-表示新添加的数据在列表中最后的位置

        mItemAddAtTail = selfposAddItemUp.equals("0");
        return mItemAddAtTail;
    }

    /**
     * 添加销售流水
     *
     * @param aItem
     * @return true if add return is ok, else false
     */
    @Deprecated
    public boolean addSaleFlow(ItemInfo aItem) {
        // Older path that matches on item_no alone and always adds exactly 1 to the quantity of
        // the first matching row.
        String bill_no = BillNoUtil.getBillNo();
        try {
            //是否合并不同行的同一种商品
            boolean isToMerge = true;
            // Any value other than "1", compared ignoring case, turns merging off, so every scan
            // then makes a separate row.
            String nMerge = DbDao.getSysParam("sum_same_item", "1");
            if (!nMerge.equalsIgnoreCase("1")) {
                isToMerge = false;
            }

            //首先判断商品是否存在
            Collection<SaleFlow> sfc = Collections2.filter(mSaleFlows, input -> input != null && input.item_no.trim().equalsIgnoreCase(aItem.item_no.trim()));
            Iterator<SaleFlow> it = sfc.iterator();
            //商品已经存在, 删除原有数据，重新保存
            if (it.hasNext() && isToMerge) {
                SaleFlow sf = it.next();
                sf.sale_qnty += 1;
                ExtFunc.setSaleMoney(sf, aItem.isFreshCode == 1);
                //修改数据到数据库并且把数据重新放到列表的尾部或头部
                DbDao.updateSaleFlow(sf);
                // Removing and re-adding moves the updated row to where new rows are placed,
                // either the end or index 0.
                mSaleFlows.remove(sf);
                if (mItemAddAtTail) {
                    mSaleFlows.add(sf);
                } else {
                    mSaleFlows.add(0, sf);
                }
                DbLog.writeLog("增加商品", bill_no, "商品[" + aItem.item_no + "]已存在，数量增加到" + sf.sale_qnty);
            } else {
                SaleFlow sf = saleFlowFromItemInfo(aItem);
                // The new id is the largest stored id for this bill plus one; for example, 4 gives
                // 5.
                sf.flow_id = DbDao.getMaxSaleFlowId(bill_no) + 1;
                if (mItemAddAtTail) {
                    mSaleFlows.add(sf);
                } else {
                    mSaleFlows.add(0, sf);
                }
                //保存商品到数据库
                DbDao.addSaleFlow(sf);
                DbLog.writeLog("增加商品", bill_no, "商品[" + aItem.item_no + "]");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The inner try keeps a logging failure from replacing the false result.
                DbLog.writeLog("增加商品", bill_no, "出现异常：" + e.getLocalizedMessage() + "\n商品[" + aItem.item_no + "]");
            } catch (Exception e1) {
                //写日志出现异常时忽略
            }
            return false;
        }
    }

    /**
     * 添加销售流水
     *
     * @param aSaleflow
     * @return true if add return is ok, else false
     */
    public boolean addSaleFlow(SaleFlow aSaleflow) {
        // A row merges only when item_no (trimmed, case ignored), sale_price (exact ==) and
        // item_no_Fresh all match. The incoming isFreshCodeFrag must be non-null and not "1", and
        // sum_same_item must allow merging. Fresh-code rows therefore always get their own row.
        String bill_no = BillNoUtil.getBillNo();
        try {
            //首先判断商品是否存在
            Collection<SaleFlow> sfc = Collections2.filter(mSaleFlows,
                    input -> input != null
                            && input.item_no.trim().equalsIgnoreCase(aSaleflow.item_no.trim())
                            && input.sale_price == aSaleflow.sale_price
                            && TextUtils.equals(input.item_no_Fresh, aSaleflow.item_no_Fresh)
            );
            //是否合并不同行的同一种商品
            boolean isToMerge = true;
            String nMerge = DbDao.getSysParam("sum_same_item", "1");
            if (!nMerge.equalsIgnoreCase("1")) {
                isToMerge = false;
            }

            Iterator<SaleFlow> it = sfc.iterator();
            //商品已经存在, 删除原有数据，重新保存
            if (it.hasNext() && aSaleflow.isFreshCodeFrag != null && !aSaleflow.isFreshCodeFrag.equalsIgnoreCase("1") && isToMerge) {
                SaleFlow sf = it.next();
                // A merge adds the incoming row's sale_qnty (1 when it is not positive),
                // and then refreshes the stock and supplier fields from that row.
                sf.sale_qnty += aSaleflow.sale_qnty > 0 ? aSaleflow.sale_qnty : 1;
                ExtFunc.setSaleMoney(sf, TextUtils.equals(sf.isFreshCodeFrag, "1"));
                sf.input_price = aSaleflow.input_price;
                sf.sup_no = aSaleflow.sup_no;
                sf.stock_qty = aSaleflow.stock_qty;
                sf.item_stock = aSaleflow.item_stock;
                sf.item_spec_num1 = aSaleflow.item_spec_num1;
                sf.item_subno = aSaleflow.item_subno;
                //修改数据到数据库并且把数据重新放到列表的尾部或头部
                DbDao.updateSaleFlow(sf);
                mSaleFlows.remove(sf);
                if (mItemAddAtTail) {
                    mSaleFlows.add(sf);
                } else {
                    mSaleFlows.add(0, sf);
                }
                DbLog.writeLog("增加商品", bill_no, "商品[" + sf.item_no + "]已存在，数量增加到" + sf.sale_qnty);
            } else {
                SaleFlow sf = saleFlowFromServerSaleFlow(aSaleflow);
                // An id above zero on the incoming row is kept; otherwise the next free id for the
                // bill is used.
                if (sf.flow_id <= 0) {
                    sf.flow_id = DbDao.getMaxSaleFlowId(bill_no) + 1;
                }
                if (mItemAddAtTail) {
                    mSaleFlows.add(sf);
                } else {
                    mSaleFlows.add(0, sf);
                }
                //保存商品到数据库
                DbDao.addSaleFlow(sf);
                DbLog.writeLog("增加商品", bill_no, "商品[" + sf.item_no + "]");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                DbLog.writeLog("增加商品", bill_no, "出现异常：" + e.getLocalizedMessage() + "\n商品[" + aSaleflow.item_no + "]");
            } catch (Exception e1) {
                //写日志出现异常时忽略
            }
            return false;
        }
    }

    /**
     * The list only changes if the database insert reports success. In tail mode the caller's own
     * list object is reversed in place before it is appended.
     */
    public boolean addSaleFlows(ArrayList<SaleFlow> sfs) {
        if (DbDao.addSaleFlows(sfs)) {
            if (mItemAddAtTail) {
                Collections.reverse(sfs);
            }
            mSaleFlows.addAll(sfs);
            return true;
        }
        return false;
    }

    /**
     * 检查单号是否需要重新生成
     */
    public void checkSaleFlowBillNo() {
        //服务器流水日期
        String lastDayTag = DbDao.getSysParam("serverFlowNoDate");
        //现在的日期
        String currentDayTag = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
        // Both values are yyyyMMdd strings of fixed width, so a later day compares greater as
        // text. An empty or missing stored value skips the renumbering.
        if (!TextUtils.isEmpty(lastDayTag) && currentDayTag.compareToIgnoreCase(lastDayTag) > 0) {
            String bill_no = BillNoUtil.getBillNo();
            String new_bill_no = BillNoUtil.getNewBillNo();
            DbLog.writeLog("去结算", bill_no, "服务器日期大于本地日期（跨天）重取单号:" + new_bill_no);
            // Only the in-memory rows get the new flow_no; this method itself writes nothing
            // through DbDao.
            Iterator<SaleFlow> iterator = mSaleFlows.iterator();
            while (iterator.hasNext()) {
                SaleFlow sf = iterator.next();
                //重新赋予单号
                sf.flow_no = new_bill_no;
            }
        }
    }

    public void checkSaleFlowBillNo1() {
        // When any pay flow is stored under the current bill number, a new bill number is taken,
        // the in-memory rows are restamped with it, and PayViewModel is reinitialised.
        String bill_no = BillNoUtil.getBillNo();
        ArrayList<PayFlow> _list = DbDao.getPayFlows(bill_no);
        if (_list == null || _list.isEmpty()) {
            return;
        }
        String new_bill_no = BillNoUtil.getNewBillNo();
        DbLog.writeLog("去结算", bill_no, "本单还有付款流水，重取单号:" + new_bill_no);
        Iterator<SaleFlow> iterator = mSaleFlows.iterator();
        while (iterator.hasNext()) {
            SaleFlow sf = iterator.next();
            //重新赋予单号
            sf.flow_no = new_bill_no;
        }
        PayViewModel.shareInstance().init();
    }

    /**
     * The caller is expected to have already changed the row object held in mSaleFlows. A quantity
     * of zero or below deletes the row from both the list and the database; otherwise the row is
     * written back.
     */
    public void updateSaleFlow(SaleFlow aItem) {
        if (aItem.sale_qnty <= 0) {
            mSaleFlows.remove(aItem);
            DbDao.removeSaleFlow(aItem);
            try {
                DbLog.writeLog("删除商品", BillNoUtil.getBillNo(), "商品[" + aItem.item_no + "]");
            } catch (Exception e) {
            }
        } else {
            //修改数据到数据库
            DbDao.updateSaleFlow(aItem);
            try {
                // The whole row is serialised with Gson into the log message. Failures while
                // logging are ignored here and in the methods below.
                DbLog.writeLog("更新商品", BillNoUtil.getBillNo(), "商品：" + new Gson().toJson(aItem));
            } catch (Exception e) {
            }
        }
    }

    public void removeSaleFlow(SaleFlow aSf) {
        mSaleFlows.remove(aSf);
        //删除数据
        DbDao.removeSaleFlow(aSf);
        try {
            DbLog.writeLog("删除商品", BillNoUtil.getBillNo(), "商品[" + aSf.item_no + "]");
        } catch (Exception e) {
        }
    }

    /**
     * ret is used only in the log text. Every in-memory row and the stored sale flows are cleared.
     */
    public void clearSaleFlows(int ret) {
        mSaleFlows.clear();
        DbDao.clearSaleFlow();
        try {
            DbLog.writeLog("清除商品", BillNoUtil.getBillNo(), "flag:" + ret);
        } catch (Exception e) {
        }
    }

    /**
     * The in-memory list is emptied in full, while the database only loses rows stored under the
     * given bill number.
     */
    public void clearSaleFlows(String biillNo) {
        mSaleFlows.clear();
        DbDao.removeSaleFlows(biillNo);
        try {
            DbLog.writeLog("清除商品billNo", BillNoUtil.getBillNo(), "");
        } catch (Exception e) {
        }
    }

    /**
     * 从商品信息到销售流水
     */
    public SaleFlow saleFlowFromItemInfo(ItemInfo aItem) throws Exception {
        // flow_id is left at 0 for the caller to assign. Quantity starts at 1, and both
        // source_price and sale_price take the item's sale_price.
        SaleFlow sf = new SaleFlow();
        sf.flow_id = 0;
        sf.flow_no = BillNoUtil.getBillNo();
        sf.flowno_rand = BillNoUtil.getRandomBillNo();
        sf.branch_no = DbDao.getSysParam("branchNo");
        sf.item_no = aItem.item_no;
        sf.item_subno = aItem.item_subno;
        sf.item_name = aItem.item_name;
        sf.source_price = aItem.sale_price;
        sf.sale_price = aItem.sale_price;
        sf.sale_qnty = 1;
        sf.item_no_Fresh = aItem.item_no_Fresh;
        // Called after sale_price, sale_qnty and item_no_Fresh are set, so any of these it reads
        // already hold this row's values.
        ExtFunc.setSaleMoney(sf, aItem.isFreshCode == 1);
        sf.sell_way = mSaleWay;
        sf.oper_id = DbDao.getSysParam("operID");
        sf.sale_man = DbDao.getSysParam("SaleMan", "9999");
        sf.counter_no = "9999";
        sf.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        sf.posid = DbDao.getSysParam("posID");
        sf.shift_no = "";
        sf.spec_flag = "";
        sf.isFreshCodeFrag = aItem.isFreshCode == 1 ? "1" : "0";
        sf.is_saleprice = "1";
        sf.spec_sheet_no = "";
        sf.pref_amt = 0.0;
        sf.voucher_no = "";
        sf.pr_spec_sheet_no = "";
        sf.pr_spec_pref_amt = 0.0;
        sf.ot_spec_sheet_no = "";
        sf.ot_spec_pref_amt = 0.0;
        sf.memo = "";
        sf.combine_sta = aItem.combine_sta;
        sf.unit_no = aItem.unit_no;
        sf.sale_min_price = aItem.sale_min_price;
        sf.change_price = aItem.change_price;
        sf.item_pricetype = aItem.item_pricetype;
        sf.item_clsno = TextUtils.isEmpty(aItem.item_clsno) ? "" : aItem.item_clsno.trim();
        sf.item_brand = TextUtils.isEmpty(aItem.brand_no) ? "" : aItem.brand_no.trim();
        sf.vip_acc_flag = aItem.vip_acc_flag;
        sf.item_sup_flag = aItem.item_sup_flag;
        sf.sup_ly_rate = aItem.sup_ly_rate;
        sf.item_sale_price = aItem.item_sale_price;
        sf.item_price = aItem.item_price;
        sf.vip_acc_num = aItem.vip_acc_num;
        sf.unit_no = aItem.unit_no;
        sf.stock_qty = aItem.stock_qty;
        sf.item_spec_num1 = aItem.item_spec_num1;
        // "0" or "true" maps to 0; any other value, null included, maps to 1.
        sf.item_stock = TextUtils.equals(aItem.item_stock, "0") || TextUtils.equals(aItem.item_stock, "true") ? 0 : 1;
        return sf;
    }

    /**
     * 从服务端销售流水到销售流水
     */
    public SaleFlow saleFlowFromServerSaleFlow(SaleFlow aItem) throws Exception {
        // Keeps the incoming flow_id, prices and promotion sheet numbers. The bill number, random
        // bill number, branch, POS id and operator come from the current terminal state instead.
        SaleFlow sf = new SaleFlow();
        sf.flow_id = aItem.flow_id;
        sf.flow_no = BillNoUtil.getBillNo();
        sf.flowno_rand = BillNoUtil.getRandomBillNo();
        sf.branch_no = DbDao.getSysParam("branchNo");
        sf.item_no = aItem.item_no;
        sf.item_subno = aItem.item_subno;
        sf.item_name = aItem.item_name;
        sf.source_price = aItem.source_price;
        sf.sale_price = aItem.sale_price;
        // A quantity of zero or below becomes 1, the same rule the merge path in addSaleFlow uses.
        sf.sale_qnty = aItem.sale_qnty > 0 ? aItem.sale_qnty : 1;
        sf.item_no_Fresh = aItem.item_no_Fresh;
        ExtFunc.setSaleMoney(sf, TextUtils.equals(aItem.isFreshCodeFrag, "1"));
        sf.sell_way = mSaleWay;
        sf.oper_id = GCFunc.getOperID();
        // An empty incoming salesman falls back to the SaleMan system parameter, default "9999".
        sf.sale_man =  TextUtils.isEmpty(aItem.sale_man)?  DbDao.getSysParam("SaleMan", "9999") : aItem.sale_man ;
        sf.counter_no = aItem.counter_no;
        sf.oper_date = ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        sf.posid = DbDao.getSysParam("posID");
        sf.shift_no = "";
        sf.spec_flag = aItem.spec_flag;
        sf.isFreshCodeFrag = aItem.isFreshCodeFrag;
        sf.is_saleprice = "1";
        sf.spec_sheet_no = aItem.spec_sheet_no;
        sf.pref_amt = aItem.pref_amt;
        sf.voucher_no = "";
        sf.pr_spec_sheet_no = "";
        // pr_spec_pref_amt and ot_spec_pref_amt are reset to 0, while pref_amt and the sheet
        // numbers are copied.
        sf.pr_spec_pref_amt = 0.0;
        sf.ot_spec_sheet_no = aItem.ot_spec_sheet_no;
        sf.ot_spec_pref_amt = 0.0;
        sf.memo = "";
        sf.combine_sta = aItem.combine_sta;
        sf.unit_no = aItem.unit_no;
        sf.sale_min_price = aItem.sale_min_price;
        sf.change_price = aItem.change_price;
        sf.item_pricetype = aItem.item_pricetype;
        sf.item_clsno = TextUtils.isEmpty(aItem.item_clsno) ? "" : aItem.item_clsno.trim();
        sf.item_brand = TextUtils.isEmpty(aItem.item_brand) ? "" : aItem.item_brand.trim();
        sf.vip_acc_flag = aItem.vip_acc_flag;
        sf.item_sup_flag = aItem.item_sup_flag;
        sf.sup_ly_rate = aItem.sup_ly_rate;
        sf.item_sale_price = aItem.item_sale_price;
        sf.item_price = aItem.item_price;
        sf.vip_acc_num = aItem.vip_acc_num;
        sf.unit_no = aItem.unit_no;
        sf.input_price = aItem.input_price;
        sf.item_ys_flag = aItem.item_ys_flag;
        sf.sup_no = aItem.sup_no;
        sf.stock_qty = aItem.stock_qty;
        sf.item_stock = aItem.item_stock;
        sf.item_spec_num1 = aItem.item_spec_num1;
        return sf;
    }

    public void updateFlowNo() {
        // Restamps every in-memory row with the bill number and random bill number current at the
        // time of the call, without writing them to the database.
        Iterator<SaleFlow> sit = mSaleFlows.iterator();
        while (sit.hasNext()) {
            SaleFlow sf = sit.next();
            sf.flow_no = BillNoUtil.getBillNo();
            sf.flowno_rand = BillNoUtil.getRandomBillNo();
        }
    }

    /**
     * 判断是否有核销单存在
     */
    public void hasErrorBill() {
        //核销流水中是否有流水,若有,开启新订单
        String bill_no = BillNoUtil.getBillNo();
        // Any exception-bill record under the current bill number starts a new bill through
        // startNewBill1.
        List<?> bills = DbDao.getExceptionBill(bill_no);
        if (bills != null && !bills.isEmpty()) {
            try {
                DbLog.writeLog("销售", BillNoUtil.getBillNo(), "有核销单情况下，重新进入销售界面，开启新订单");
            } catch (Exception e) {
            }
            PayViewModel.shareInstance().startNewBill1();
        }
    }

    /**
     * 有核销单且含有非SAV、非商户付款方式的付款流水时，开启新订单
     */
    public void hasBarcodeErrorBill() {
        //核销流水中是否有流水,若没有则直接返回
        String bill_no = BillNoUtil.getBillNo();
        // Unlike hasErrorBill, a new bill is started only when at least one exception pay flow
        // uses a pay way other than "SAV" that GCFunc.isShpPayWay also rejects.
        List<?> bills = DbDao.getExceptionBill(bill_no);
        if (bills == null || bills.size() <= 0) {
            return;
        }

        ArrayList<PayFlow> payFlows = DbDao.getExceptionBillPayFlows(bill_no);

        boolean isAddingEBill = false;
        for (int i = 0; i < payFlows.size(); i++) {
            if (!TextUtils.equals(payFlows.get(i).pay_way, "SAV") && !GCFunc.isShpPayWay(payFlows.get(i).pay_way)) {
                isAddingEBill = true;
                break;
            }
        }
        if (isAddingEBill) {
            try {
                DbLog.writeLog("销售", BillNoUtil.getBillNo(), "有核销单情况下，重新进入销售界面，开启新订单");
            } catch (Exception e) {
            }
            PayViewModel.shareInstance().startNewBill1();
        }
    }

    /**
     * 添加异常单
     */
    public void addEBill() {
        // Acts only when the bill has at least one in-memory sale row or at least one stored pay
        // flow.
        String bill_no = BillNoUtil.getBillNo();
        ArrayList<PayFlow> payFlows = DbDao.getPayFlows(bill_no);
        if ((getSaleFlows() != null && getSaleFlows().size() > 0) || (payFlows != null && payFlows.size() > 0)) {
            addEBill(payFlows);
        }
    }

    /**
     * The exception record is written only when pay flows exist. The log, init, startNewBill and
     * parameter resets below run in either case.
     */
    private void addEBill(ArrayList<PayFlow> _list) {
        //插入异常单数据并备份单据数据
        String bill_no = BillNoUtil.getBillNo();
        if (_list != null && _list.size() > 0) {
            double payAmt = 0; //总的付款金额
            // Sums every pay flow; for example, 30.00 and 20.50 give a payAmt of 50.50.
            for (int i = 0; i < _list.size(); i++) {
                PayFlow pf = _list.get(i);
                payAmt += pf.pay_amount;
            }
            VerifyPayBillInfo bi = new VerifyPayBillInfo();
            bi.billNo = bill_no;
            bi.flowno_rand = BillNoUtil.getRandomBillNo();
            bi.payAmt = payAmt;
            bi.outTradeNo = DbDao.getSysParam("outTradeNo", "");
            bi.tradeNo = DbDao.getSysParam("tradeNo", "");
            // Trade time, member number and pay way are taken from the first pay flow only.
            bi.tradeTime = _list.get(0).oper_date;
            bi.vipNo = _list.get(0).vip_no;

            VipInfo tmpVip = DbDao.getVipInfo();
            // "1" only when a member is loaded and it is flagged as one-card; no member gives "0".
            bi.isOCTVip = tmpVip != null && tmpVip.isOneCard ? "1" : "0";
            bi.payWay = _list.get(0).pay_way;

            //添加单据
            DbDao.addExceptionBill(bi);
            //备份单据数据
            DbDao.backupExceptionBill(bill_no);
        }
        try {
            DbLog.writeLog("销售", bill_no, "异常情况下，重新进入销售界面，保存异常的单据到核销列表");
        } catch (Exception e) {
        }

        //如果包含异常核销单信息，那么就直接假设为新单。
        init();
        PayViewModel.shareInstance().startNewBill();
        // Both trade numbers are blanked after being read into the record, so the next bill's
        // record does not pick up these values.
        DbDao.setSysParam("outTradeNo", "");
        DbDao.setSysParam("tradeNo", "");
    }

    /**
     * 添加礼券
     */
    public boolean addGifts(ArrayList<GiftCertificate> gifts) {
        // Certificates join listGifts only after the database insert reports success.
        if (DbDao.addGiftCertificates(gifts)) {
            listGifts.addAll(gifts);
            return true;
        }
        return false;
    }


    /**
     * 添加总促销信息
     *
     * @param rInfo 促销信息
     * @return true if has add rand info
     */
    public boolean addPromRnInfo(PRandInfo rInfo) {
        // A null argument returns false without touching the database.
        if (rInfo != null && DbDao.addPRandInfo(rInfo)) {
            mPRandInfo = rInfo;
            return true;
        }
        return false;
    }

    /**
     * 清除保存的随机立减优惠信息
     */
    public void clearPRandInfo() {
        mPRandInfo = null;
        DbDao.clearPRandInfo();
        try {
            DbLog.writeLog("清除随机立减促销信息", BillNoUtil.getBillNo(), "");
        } catch (Exception e) {
        }
    }

    public void clearGifts() {
        // Clears listGifts and the stored certificates; a failure while logging is ignored.
        listGifts.clear();
        DbDao.clearGift();
        try {
            DbLog.writeLog("清除礼券", BillNoUtil.getBillNo(), "");
        } catch (Exception e) {
        }
    }


    /**
     * 原价总金额
     *
     * @return 原价总金额
     */
    public double getSrcTotalAmountFromSaleFlow() {
        // Each row's source_price × sale_qnty is rounded to 2 decimals before summing, and the sum
        // is rounded again. For example, 2.50 × 3 gives 7.50. Rows of other bill numbers are
        // skipped, and "C" rows are included.
        double src_amount = 0.0;// 原价总金额
        Iterator<SaleFlow> sit = mSaleFlows.iterator();

        while (sit.hasNext()) {
            SaleFlow sf = sit.next();
            if (sf.flow_no.equalsIgnoreCase(BillNoUtil.getBillNo())) {
                src_amount += ExtFunc.round(sf.source_price * sf.sale_qnty, 2);
            }
        }
        return ExtFunc.round(src_amount, 2);
    }

    /**
     * 计算本单营业额
     *
     * @return 本单营业额
     */
    public double getBillTotalAmountFromSaleFlow() {
        // Sums the rows' own sale_money rather than price × quantity, leaving out "C" rows and
        // rows of other bill numbers.
        double bill_amount = 0.0;                // 应收总金额
        Iterator<SaleFlow> sit = mSaleFlows.iterator();
        while (sit.hasNext()) {
            SaleFlow sf = sit.next();
            //不包含退货，并且是本单号下的总营业额
            if (sf.flow_no.equalsIgnoreCase(BillNoUtil.getBillNo())
                    && !sf.sell_way.equalsIgnoreCase("C")) {
                bill_amount += ExtFunc.round(sf.sale_money, 2);
            }
        }
        return ExtFunc.round(bill_amount, 2);
    }


    /**
     * 计算本单优惠金额
     *
     * @return 本单优惠金额
     */
    public double getPromotionAmountFromSaleFlow() {
        // Source total minus bill total, e.g. 12.00 − 10.50 = 1.50; the source amount of C rows
        // is taken out of the source total, as the bill total leaves them out too.
        double src_amount = getSrcTotalAmountFromSaleFlow();
        // The bill number is re-read for every row, as in the two totals it subtracts.
        for (SaleFlow sf : mSaleFlows) {
            if (sf.flow_no.equalsIgnoreCase(BillNoUtil.getBillNo()) && sf.sell_way.equalsIgnoreCase("C")) {
                src_amount -= ExtFunc.round(sf.source_price * sf.sale_qnty, 2);
            }
        }
        return ExtFunc.round(src_amount - getBillTotalAmountFromSaleFlow(), 2);
    }

    /**
     * 计算本单商品数量，生鲜码商品每行按1件计
     */
    public double getBillItemQtyFromSaleFlow(String billNo) {
        // Example: a normal row with quantity 2 and a fresh-code row with quantity 0.75 give 3.
        double qty = 0;
        Iterator<SaleFlow> sit = mSaleFlows.iterator();
        while (sit.hasNext()) {
            SaleFlow sf = sit.next();
            if (sf.flow_no.equalsIgnoreCase(billNo)) {
                double tmpQty = sf.sale_qnty;
                //生鲜码商品按1件计
                if ("1".equalsIgnoreCase(sf.isFreshCodeFrag)) {
                    tmpQty = 1;
                }
                qty += tmpQty;
            }
        }
        return qty;
    }

}
