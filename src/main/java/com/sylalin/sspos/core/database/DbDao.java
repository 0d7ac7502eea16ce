/*
 * Keeps the point-of-sale's local SQLite data behind static methods that share one database handle
 * opened by init. That data covers system parameters, mobile payment parameters, items, item
 * classes, and the current bill's sale, pay, gift and promotion rows. It also holds a one-bill
 * backup of sale rows and exception copies of bills waiting for verification. Most reads and
 * writes go through generic helpers that take the table name from the model class's Table
 * annotation and leave row mapping to the inherited readModel, writeModel and updateModel; the
 * rest run SQL against named tables. Bills are keyed by flow_no, so renaming, backing up,
 * restoring or removing a bill acts on every row that carries that number. Most public methods
 * catch their own errors and return false, null, an empty list or zero, while a few throw instead,
 * and init must run before any other call.
 */
package com.sylalin.sspos.core.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sylalin.sspos.core.annotation.Table;
import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.ItemClass;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.PayFlowError;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.SysParam;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.VerifyPayBillInfo;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.service.SaleViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Every member is static and works on the single handle sDb, so there is one database per process
 * and no instance state.
 */
public class DbDao extends SQLiteWrapper {
    private static final String sDbName = "sspos.db";
    /**
     * Version number handed to the open helper; the helper compares it with the stored schema
     * version when the database is opened.
     */
    private static final int sVersion = 8;
    /**
     * Shared writable handle; it stays null until init succeeds, and every method below
     * dereferences it without a check.
     */
    private static SQLiteDatabase sDb = null;

    /**
     * Opens or creates the database and then asks the helper to create tables. If opening throws,
     * the error is only logged and createTable is still called with whatever sDb holds at that
     * point.
     */
    public static void init(Context context) {
        DbDaoOpenHelper helper = new DbDaoOpenHelper(context, sDbName, sVersion);
        try {
            sDb = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.debug("DbDao数据库初始化异常" + e.getMessage());
        }
        helper.createTable(sDb);
    }

    /**
     * Thin wrapper so the public methods never pass the handle themselves; column mapping is done
     * by the inherited writeModel.
     */
    private static <T> void insert(T model) throws Exception {
        writeModel(sDb, model);
    }

    /**
     * Builds "select * from <table> [where ...]" from the class's Table annotation. A class
     * without the annotation yields an empty list and never touches the database. The where text
     * is pasted in as-is, so it may carry trailing clauses such as "order by" (getSaleFlows relies
     * on this), while values go through the ? placeholders in args.
     */
    private static <T> ArrayList<T> query(Class<T> cls, String where, String[] args) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        Table table = cls.getAnnotation(Table.class);
        if (table != null) {
            String sql = "";
            // A null, empty or whitespace-only where means no filter, so every row of the table is
            // returned.
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
                sql = "select * from " + table.value() + " where " + where;
            } else {
                sql = "select * from " + table.value();
            }
            Cursor cursor = sDb.rawQuery(sql, args);
            // The cursor is closed in finally so that a readModel failure on one row still
            // releases it; that exception then reaches the caller and the partial list is dropped.
            try {
                while (cursor.moveToNext()) {
                    list.add(readModel(cursor, cls));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads every matching row and keeps only the first, or returns null when none match; callers
     * that need a specific row must make the where clause pick it.
     */
    private static <T> T single(Class<T> cls, String where, String[] args) throws Exception {
        ArrayList<T> list = query(cls, where, args);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Same as query with no filter, kept as a separate path that passes no arguments to rawQuery.
     */
    private static <T> ArrayList<T> queryAll(Class<T> cls) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        Table table = cls.getAnnotation(Table.class);
        if (table != null) {
            String sql = "select * from " + table.value();
            Cursor cursor = sDb.rawQuery(sql, null);
            try {
                while (cursor.moveToNext()) {
                    list.add(readModel(cursor, cls));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * A blank where deletes the whole table and ignores args; otherwise args fill the
     * placeholders. As with query, a class without the Table annotation makes this a silent no-op.
     */
    private static <T> void delete(Class<T> cls, String where, Object[] args) throws Exception {
        Table table = cls.getAnnotation(Table.class);
        if (table != null) {
            String sql = "";
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
                sql = "delete from " + table.value() + " where " + where;
                sDb.execSQL(sql, args);
            } else {
                sDb.execSQL("delete from " + table.value());
            }
        }
    }

    private static <T> void update(T model, String where, Object[] args) throws Exception {
        updateModel(sDb, model, where, args);
    }

    /**
     * Returns 0 both when no row matches and when the class has no Table annotation, so exists
     * cannot tell those cases apart.
     */
    private static <T> int count(Class<T> cls, String where, String[] args) throws Exception {
        Table table = cls.getAnnotation(Table.class);
        if (table != null) {
            String sql = "";
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
                sql = "select count(1) from " + table.value() + " where " + where;
            } else {
                sql = "select count(1) from " + table.value();
            }
            Cursor cursor = sDb.rawQuery(sql, args);
            int n = 0;
            if (cursor.moveToNext()) {
                n = cursor.getInt(0);
            }
            cursor.close();
            return n;
        } else {
            return 0;
        }
    }

    private static <T> boolean exists(Class<T> cls, String where, String[] args) throws Exception {
        return count(cls, where, args) > 0;
    }

    /**
     * Looks up one row by key. A missing row or a query error gives defValue, but a row whose
     * value is null returns null rather than the default.
     */
    public static String getSysParam(String key, String defValue) {
        try {
            SysParam param = single(SysParam.class, "key = ?", new String[]{key});
            if (param != null) {
                return param.value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static String getSysParam(String key) {
        return getSysParam(key, "");
    }

    /**
     * Upserts by key: it updates when a row exists and inserts otherwise, so each key keeps a
     * single row. Failures are logged with the key and value and reported as false instead of
     * being thrown.
     */
    public static boolean setSysParam(String key, String value) {
        try {
            SysParam param = new SysParam(key, value);
            if (exists(SysParam.class, "key = ?", new String[]{key})) {
                update(param, "key = ?", new Object[]{key});
            } else {
                insert(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("设置系统参数异常", "", "key：" + key + "  value:" + value + "    异常原因：" + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Runs setSysParam for each entry inside one transaction. setSysParam catches its own errors
     * and its false result is not checked here, so a failing key does not stop the loop and the
     * transaction is still marked successful.
     */
    public static boolean addSysParams(ArrayList<SysParam> list) {
        try {
            sDb.beginTransaction();
            for (SysParam param : list) {
                setSysParam(param.key, param.value);
            }
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean clearSysParam() {
        try {
            delete(SysParam.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * All-or-nothing import: if any insert throws, endTransaction in finally runs without
     * setTransactionSuccessful and every insert from this call is rolled back before false is
     * returned.
     */
    public static boolean addMobilePaymentParams(ArrayList<MobilePaymentParam> list) {
        sDb.beginTransaction();
        try {
            for (MobilePaymentParam param : list) {
                insert(param);
            }
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            sDb.endTransaction();
        }
        return true;
    }

    /**
     * Looks up a single payment parameter row by its Code column; returns null when there is no
     * match or the query fails.
     */
    public static MobilePaymentParam getMobilePaymentParam(String wx) {
        try {
            return single(MobilePaymentParam.class, "Code = ?", new String[]{wx});
        } catch (Exception e) {
            DbLog.writeLog("getMobilePaymentParam异常", "", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Upserts by Code, the same pattern setSysParam uses for key.
     */
    public static boolean updateMobilePaymentParam(MobilePaymentParam param) {
        try {
            if (exists(MobilePaymentParam.class, "Code = ?", new String[]{param.Code})) {
                update(param, "Code = ?", new String[]{param.Code});
            } else {
                insert(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean clearMobilePaymentParam() {
        try {
            delete(MobilePaymentParam.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Bulk insert of items under one transaction; one failed insert rolls back the whole batch and
     * returns false.
     */
    public static boolean addItemInfos(ArrayList<ItemInfo> list) {
        sDb.beginTransaction();
        try {
            for (ItemInfo item : list) {
                insert(item);
            }
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            sDb.endTransaction();
        }
        return true;
    }

    public static boolean clearItemInfo() {
        try {
            delete(ItemInfo.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns an empty list rather than null on error, so callers can iterate without a null
     * check.
     */
    public static ArrayList<ItemInfo> getItemInfos() {
        try {
            return queryAll(ItemInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Adds only payment ways not already stored. The exists check runs on the same connection
     * inside the open transaction, so a pay_way repeated later in the list sees the earlier insert
     * and is skipped too.
     */
    public static boolean addPayments(ArrayList<Payment> list) {
        sDb.beginTransaction();
        try {
            for (Payment ptype : list) {
                if (!exists(Payment.class, "pay_way = ?", new String[]{ptype.pay_way})) {
                    insert(ptype);
                }
            }
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            sDb.endTransaction();
        }
        return true;
    }

    public static boolean clearPayments() {
        try {
            delete(Payment.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A query error reads as "not present", the same answer as a missing row.
     */
    public static boolean existPayment(String payWay) {
        try {
            return exists(Payment.class, "pay_way = ?", new String[]{payWay});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Limits the result to the four pay_way codes written in the filter. Unlike getItemInfos, a
     * failure gives null, which sylaLinPayEnable treats as disabled.
     */
    public static ArrayList<Payment> getValidPayments() {
        try {
            return query(Payment.class, "pay_way in ('ZFB', 'WXZ', 'SZF', 'SWX')", null);
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("getValidPayments异常", "", "Exception:" + e.getMessage());
            return null;
        }
    }

    public static Payment getPayment(String payway) {
        try {
            return single(Payment.class, "pay_way = ?", new String[]{payway});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty string stands for both an unknown payway and a lookup error.
     */
    public static String getPayName(String payway) {
        try {
            Payment payment = single(Payment.class, "pay_way = ?", new String[]{payway});
            return payment != null ? payment.pay_name : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True only when the valid payments include both an SZF row and an SWX row and SylaLinPayParam
     * has an instance. A failed payment lookup counts as disabled.
     */
    public static boolean sylaLinPayEnable() {
        ArrayList<Payment> paymentList = DbDao.getValidPayments();
        if (paymentList != null) {
            SylaLinPayParam sylaLinPayParam = SylaLinPayParam.getInstance();
            // Collections2.filter returns lazy views over paymentList, so the predicates run only
            // when isEmpty is called below.
            Collection<Payment> zfb = Collections2.filter(paymentList, input -> input != null && input.pay_way.equalsIgnoreCase("SZF"));
            Collection<Payment> wx = Collections2.filter(paymentList, input -> input != null && input.pay_way.equalsIgnoreCase("SWX"));
            return !zfb.isEmpty() && !wx.isEmpty() && sylaLinPayParam != null;
        }
        return false;
    }

    // t_rm_saleflow
    public static int getMaxSaleFlowId(String flowNo) {
        int maxId = 0;
        try {
            Cursor cursor = sDb.rawQuery("select max(flow_id) from t_rm_saleflow where flow_no = ?", new String[]{flowNo});
            if (cursor.moveToNext()) {
                maxId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxId;
    }

    /**
     * Inserts a single line outside any transaction; failures are logged and reported as false.
     */
    public static boolean addSaleFlow(SaleFlow saleFlow) {
        try {
            insert(saleFlow);
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("addSaleFlow异常", "", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Adjusts sale_money on each line according to system switches and inserts all lines in one
     * transaction. The objects in saleFlowList are changed in place, so the caller sees the
     * adjusted amounts. Any failure rolls back every insert from this call, logs the error and
     * returns false.
     */
    public static boolean addSaleFlows(ArrayList<SaleFlow> saleFlowList) {
        sDb.beginTransaction();
        try {
            // The switches are read once before the loop, so the same rounding rules apply to
            // every line of one call.
            boolean show3Price = ExtFunc.isShow3Price();
            boolean zxDownPrice = ExtFunc.isZxDownPrice();
            int zxDownNum = ExtFunc.getZxDownPrice();
            // 系统参数：称重商品金额是否截取到两位小数
            boolean isPLUWeightRoundDn = TextUtils.equals("1", getSysParam("pos_pluweightwtrunc", "0"));
            boolean isWeightItemRound = TextUtils.equals("1", getSysParam("IsPluBarWght", "0"))
                    && TextUtils.equals("1", getSysParam("pos_plu13wtrunc", "0"));
            for (SaleFlow item : saleFlowList) {
                // The branches are tried in order and only the first that matches applies. For
                // example, with show3Price and zxDownPrice off, the SYX switch on and
                // pos_pluweightwtrunc set to "1", a line with item_pricetype 1 gets sale_money
                // recomputed from sale_price times sale_qnty and cut to two decimals.
                if (show3Price) {
                    //判断是否显示三位小数的价格
                    item.sale_money = ExtFunc.roundDown(item.sale_money, 2);
                } else if (zxDownPrice && zxDownNum > 0 && TextUtils.equals(item.isFreshCodeFrag, "1")) {
                    item.sale_money = ExtFunc.roundDown(item.sale_money, zxDownNum);
                } else if (ExtFunc.isSYXDownPrice()) {
                    if (item.item_pricetype == 1 && isPLUWeightRoundDn) {
                        item.sale_money = ExtFunc.roundDown((item.sale_price * item.sale_qnty), 2);
                    } else if (!TextUtils.isEmpty(item.item_no_Fresh) && item.item_no_Fresh.trim().length() == 13 && isWeightItemRound) {
                        item.sale_money = ExtFunc.roundDown((item.sale_price * item.sale_qnty), 2);
                    }
                }
                insert(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Ending the transaction without marking it successful discards every line inserted by
            // this call.
            sDb.endTransaction();
            DbLog.writeLog("addSaleFlows异常", "", e.getMessage());
            return false;
        }
        // Reached only when every line was inserted, so the commit covers the whole list.
        sDb.setTransactionSuccessful();
        sDb.endTransaction();
        return true;
    }

    /**
     * All-or-nothing insert of the gift rows; a failure rolls back the gifts already inserted by
     * this call.
     */
    public static boolean addGiftCertificates(ArrayList<GiftCertificate> gifts) {
        sDb.beginTransaction();
        try {
            for (GiftCertificate gift : gifts) {
                insert(gift);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sDb.endTransaction();
            return false;
        }
        sDb.setTransactionSuccessful();
        sDb.endTransaction();
        return true;
    }


    /**
     * Wraps one insert in its own transaction; the commit happens only when the insert returns
     * normally.
     */
    public static boolean addPRandInfo(PRandInfo pRandInfos) {
        sDb.beginTransaction();
        try {
            insert(pRandInfos);
        } catch (Exception e) {
            e.printStackTrace();
            sDb.endTransaction();
            return false;
        }
        sDb.setTransactionSuccessful();
        sDb.endTransaction();
        return true;
    }

    /**
     * The "order by" rides in the where text, so the lines come back with the highest flow_id
     * first; null on error.
     */
    public static ArrayList<SaleFlow> getSaleFlows(String flowNo) {
        try {
            return query(SaleFlow.class, "flow_no = ? order by flow_id desc", new String[]{flowNo});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Moves every backup row from oldFlowNo to newFlowNo in one statement; the live sale rows are
     * handled by updateSaleFlows.
     */
    public static boolean updateBackSaleFlows(String oldFlowNo, String newFlowNo) {
        sDb.beginTransaction();
        try {
            ArrayList<SaleFlow> saleFlowList = new ArrayList<>();
            sDb.execSQL("update  t_rm_saleflow_backup set  flow_no = ? where flow_no = ? ", new String[]{newFlowNo, oldFlowNo});
        } catch (Exception e) {
            e.printStackTrace();
            sDb.endTransaction();
            return false;
        }
        sDb.setTransactionSuccessful();
        sDb.endTransaction();
        return true;
    }

    /**
     * Renames the bill number on all live sale rows at once, so lines keep their flow_id while
     * moving to the new bill.
     */
    public static boolean updateSaleFlows(String oldFlowNo, String newFlowNo) {
        sDb.beginTransaction();
        try {
            ArrayList<SaleFlow> saleFlowList = new ArrayList<>();
            sDb.execSQL("update  t_rm_saleflow set  flow_no = ? where flow_no = ? ", new String[]{newFlowNo, oldFlowNo});
        } catch (Exception e) {
            e.printStackTrace();
            sDb.endTransaction();
            return false;
        }
        sDb.setTransactionSuccessful();
        sDb.endTransaction();
        return true;
    }

    /**
     * A line is identified by bill number, line id and item number together; flow_id is passed as
     * text for the placeholder.
     */
    public static boolean removeSaleFlow(SaleFlow saleFlow) {
        try {
            delete(SaleFlow.class, "flow_no = ? and flow_id = ? and item_no = ?", new String[]{saleFlow.flow_no, String.valueOf(saleFlow.flow_id), saleFlow.item_no});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean removeSaleFlows(String flowNo) {
        try {
            delete(SaleFlow.class, "flow_no = ?", new String[]{flowNo});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean clearSaleFlow() {
        try {
            delete(SaleFlow.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean clearGift() {
        try {
            delete(GiftCertificate.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean clearPRandInfo() {
        try {
            delete(PRandInfo.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Renames the bill number on the live gift rows, the gift counterpart of updateSaleFlows.
     */
    public static boolean updateGiftCertificate(String oldFlowNo, String newFlowNo) {
        sDb.beginTransaction();
        try {
            sDb.execSQL("update  t_rm_gift set  flow_no = ? where flow_no = ? ", new String[]{newFlowNo, oldFlowNo});
        } catch (Exception e) {
            e.printStackTrace();
            sDb.endTransaction();
            return false;
        }
        sDb.setTransactionSuccessful();
        sDb.endTransaction();
        return true;
    }


    /**
     * Renames the bill number on the live promotion info rows, in the same way as
     * updateGiftCertificate.
     */
    public static boolean updatePRandInfo(String oldFlowNo, String newFlowNo) {
        sDb.beginTransaction();
        try {
            sDb.execSQL("update  t_rm_promrn_info set  flow_no = ? where flow_no = ? ", new String[]{newFlowNo, oldFlowNo});
        } catch (Exception e) {
            e.printStackTrace();
            sDb.endTransaction();
            return false;
        }
        sDb.setTransactionSuccessful();
        sDb.endTransaction();
        return true;
    }


    /**
     * Lines whose quantity has dropped to zero or below are deleted first. The update keyed on
     * bill, line id and item number then runs either way, and a failed delete is not noticed
     * because removeSaleFlow returns its result without throwing.
     */
    public static boolean updateSaleFlow(SaleFlow saleFlow) {
        try {
            if (saleFlow.sale_qnty <= 0) {
                removeSaleFlow(saleFlow);
            }
            update(saleFlow, "flow_no = ? and flow_id = ? and item_no = ?", new Object[]{saleFlow.flow_no, saleFlow.flow_id, saleFlow.item_no});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The backup table holds one bill at a time: it is emptied, then filled with this bill's rows,
     * and only then are the live rows removed. The copy has to come before removeSaleFlows, or
     * there would be nothing left to copy. The steps do not share a transaction.
     */
    public static void backupSaleFlows(String flowNo) {
        try {
            sDb.execSQL("delete from t_rm_saleflow_backup");

            // "select *" copies whole rows by position, so this only works while the backup table
            // has the same column order as t_rm_saleflow.
            sDb.execSQL(
                    "insert into t_rm_saleflow_backup select * from t_rm_saleflow where flow_no = ? ",
                    new Object[]{flowNo});

            removeSaleFlows(flowNo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * flowNo is not used in the statement; the whole backup table is emptied.
     */
    public static void clearBackupSaleFlows(String flowNo) {
        try {
            sDb.execSQL("delete from t_rm_saleflow_backup");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same snapshot as backupSaleFlows, except the live rows are left in place.
     */
    public static void backupSaleFlows1(String flowNo) {
        try {
            sDb.execSQL("delete from t_rm_saleflow_backup");

            sDb.execSQL(
                    "insert into t_rm_saleflow_backup select * from t_rm_saleflow where flow_no = ? ",
                    new Object[]{flowNo});

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * rawQuery is outside any try, so database errors reach the caller; a row that fails to map is
     * only logged and skipped.
     */
    public static ArrayList<SaleFlow> getBackupSaleFlows(String flowNo) {
        ArrayList<SaleFlow> saleFlowList = new ArrayList<SaleFlow>();

        Cursor cursor =
                sDb.rawQuery(
                        " select * from t_rm_saleflow_backup where flow_no = ?", new String[]{flowNo});
        while (cursor.moveToNext()) {
            try {
                SaleFlow saleFlow = readModel(cursor, SaleFlow.class);
                saleFlowList.add(saleFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return saleFlowList;
    }

    /**
     * Deletes the bill's live rows and copies its backup rows back in. The backup rows stay in
     * place afterwards, and an SQLException from the insert is not caught. If the backup holds no
     * rows for flowNo, the bill ends up with no lines.
     */
    public static void restoreSaleFlowsFromBackup(String flowNo) {
        removeSaleFlows(flowNo);
        sDb.execSQL(
                "insert into t_rm_saleflow select * from t_rm_saleflow_backup where flow_no = ? order by flow_id desc",
                new Object[]{flowNo});
    }

    /**
     * Totals the quantity of one item across all lines of the bill; no matching lines give NULL,
     * which reads as 0.
     */
    public static double getItemSaleQty(String flowNo, String itemNo) {
        double saleQty = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery(
                            "select sum(sale_qnty) from t_rm_saleflow where flow_no = ? and item_no = ?",
                            new String[]{flowNo, itemNo});
            if (cursor.moveToNext()) {
                saleQty = cursor.getDouble(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saleQty;
    }

    /**
     * Counts each fresh-code fragment line as one piece whatever its weight, and adds plain
     * quantities for other lines. For example, lines with quantity 2 and 3 plus a fragment
     * weighing 0.75 give 2 + 3 + 1 = 6.
     */
    public static double getBillItemQty(String flowNo) {
        double qty = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery(
                            "select sum(case when isFreshCodeFrag = '1'  then 1 else sale_qnty end) from t_rm_saleflow where flow_no = ?",
                            new String[]{flowNo});
            if (cursor.moveToNext()) {
                qty = cursor.getDouble(0);
            } else {
                qty = 0.0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero total, whether from no rows, an error or quantities that cancel out, falls back
        // to the count held in SaleViewModel for this flowNo.
        if (qty == 0.0) {
            qty = SaleViewModel.shareInstance().getBillItemQtyFromSaleFlow(flowNo);
        }
        return qty;
    }

    /**
     * Same count over the backup table, but a zero result is returned as it is, with no fallback.
     */
    public static double getBillItemQtyBackUp(String flowNo) {
        double qty = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery(
                            "select sum(case when isFreshCodeFrag = '1'  then 1 else sale_qnty end) from t_rm_saleflow_backup where flow_no = ?",
                            new String[]{flowNo});
            if (cursor.moveToNext()) {
                qty = cursor.getDouble(0);
            } else {
                qty = 0.0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qty;
    }


    /**
     * Each line is rounded to two decimals before summing. For example, two lines of 3.333 × 1
     * give 3.33 + 3.33 = 6.66, while rounding the raw total 6.666 would give 6.67.
     */
    public static double getBillSrcTotalAmount(String flowNo) {
        double total = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery(
                            "select sum(round(source_price * sale_qnty,2)) from t_rm_saleflow where flow_no = ?",
                            new String[]{flowNo});
            if (cursor.moveToNext()) {
                total = cursor.getDouble(0);
            } else {
                total = 0.0;
            }
            cursor.close();
        } catch (Exception e) {
            DbLog.writeLog("getBillTotalAmount Exception", flowNo, e.getMessage());
            e.printStackTrace();
        }

        // On zero the in-memory source total from SaleViewModel is used instead; that call takes
        // no flowNo, so it reflects whatever bill the view model holds.
        if (total == 0.0) {
            return ExtFunc.round(SaleViewModel.shareInstance().getSrcTotalAmountFromSaleFlow(), 2);
        }
        return ExtFunc.round(total, 2);
    }

    /**
     * Lines with sell_way 'C' are left out. Because NULL != 'C' is not true in SQL, lines with no
     * sell_way are left out as well.
     */
    public static double getBillTotalAmount(String flowNo) {
        double total = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery("select sum(sale_money) from t_rm_saleflow where flow_no = ? and sell_way != 'C'", new String[]{flowNo});
            if (cursor.moveToNext()) {
                total = cursor.getDouble(0);
            } else {
                total = 0.0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("getBillTotalAmount Exception", flowNo, e.getMessage());
        }
        // A zero total, including a bill whose amounts net to zero, is replaced by the view
        // model's current bill total.
        if (total == 0.0) {
            return SaleViewModel.shareInstance().getBillTotalAmountFromSaleFlow();
        }
        return total;
    }

    /**
     * Sums the backup table, but its zero fallback uses the same live view model total as
     * getBillTotalAmount.
     */
    public static double getBillTotalAmountBackup(String flowNo) {
        double total = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery("select sum(sale_money) from t_rm_saleflow_backup where flow_no = ? and sell_way != 'C'", new String[]{flowNo});
            if (cursor.moveToNext()) {
                total = cursor.getDouble(0);
            } else {
                total = 0.0;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("getBillTotalAmount Exception", flowNo, e.getMessage());
        }
        if (total == 0.0) {
            return SaleViewModel.shareInstance().getBillTotalAmountFromSaleFlow();
        }
        return total;
    }

    /**
     * Sums what one payment way has covered on the bill; no rows or an error give 0.
     */
    public static double getPayWayTotalAmount(String flowNo, String payWay) {
        double total = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery(
                            "select sum(pay_amount) from t_rm_payflow where flow_no = ? and pay_way = ?",
                            new String[]{flowNo, payWay});
            if (cursor.moveToNext()) {
                total = cursor.getDouble(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Each side may fall back to view model values on its own, so the difference can mix sources.
     * For example, a source total of 100.00 and a sale total of 92.50 give a promotion amount of
     * 7.50.
     */
    public static double getBillPromotionAmount(String flowNo) {
        return getBillSrcTotalAmount(flowNo) - getBillTotalAmount(flowNo);
    }

    // t_rm_payflow
    public static int addPayFlow(PayFlow payFlow) throws Exception {
        insert(payFlow);
        return getMaxPayFlowId(payFlow.flow_no);
    }

    /**
     * Returns every payment row of the bill, including sell_way 'D' rows that the two-argument
     * overload filters out; null on error.
     */
    public static ArrayList<PayFlow> getPayFlows(String flowNo) {
        try {
            return query(PayFlow.class, "flow_no = ?", new String[]{flowNo});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rows with sell_way 'D', and rows with no sell_way, are excluded by the != test.
     */
    public static ArrayList<PayFlow> getPayFlows(String flowNo, String payWay) {
        try {
            return query(PayFlow.class, "flow_no = ? and pay_way = ? and sell_way != 'D'", new String[]{flowNo, payWay});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Collects the bill's payments made with any of the five listed pay_way codes, skipping
     * sell_way 'D' rows.
     */
    public static ArrayList<PayFlow> getShpPayFlows(String flowNo) {
        try {
            return query(PayFlow.class, "flow_no = ? and ( pay_way = ? or pay_way = ? or pay_way = ? or pay_way = ? or pay_way = ? ) and sell_way != 'D'", new String[]{flowNo, "SHP", "SHD", "SHK", "SHM", "SHW"});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Runs the same query as getPayWayTotalAmount.
     */
    public static double getPayAmt(String flowNo, String pay_way) {
        double total = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery(
                            "select sum(pay_amount) from t_rm_payflow where flow_no = ? and pay_way = ? ",
                            new String[]{flowNo, pay_way});
            if (cursor.moveToNext()) {
                total = cursor.getDouble(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;

    }

    /**
     * Removes one payment line, identified by bill number and line id.
     */
    public static boolean removePayFlow(String flowNo, int flowId) {
        try {
            delete(PayFlow.class, "flow_no = ? and flow_id = ?", new Object[]{flowNo, flowId});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean removePayFlow(String flowNo) {
        try {
            delete(PayFlow.class, "flow_no = ?", new Object[]{flowNo});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Empties the whole payment table; errors are only printed.
     */
    public static void clearPayFlow() {

        try {
            delete(PayFlow.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives 0 when the bill has no payment rows or the query fails.
     */
    public static int getMaxPayFlowId(String flowNo) {
        int id = 0;
        try {
            Cursor cursor =
                    sDb.rawQuery(
                            "select max(flow_id) from t_rm_payflow where flow_no = ?", new String[]{flowNo});
            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * The member is stored as JSON under the "vipInfo" system parameter. An empty value means no
     * member, and malformed JSON is logged and also treated as no member.
     */
    public static VipInfo getVipInfo() {
        try {
            String vipInfoStr = getSysParam("vipInfo");
            if (!TextUtils.isEmpty(vipInfoStr)) {
                return new Gson().fromJson(vipInfoStr, VipInfo.class);
            } else {
                return null;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            DbLog.writeLog("查询会员信息失败异常捕获", "", e.getMessage());
            return null;
        }
    }

    /**
     * Clearing stores an empty string, which getVipInfo reads back as null, so set and get
     * round-trip the no-member state.
     */
    public static void setVipInfo(VipInfo vipInfo) {
        try {
            if (vipInfo == null) {
                setSysParam("vipInfo", "");
            } else {
                setSysParam("vipInfo", new Gson().toJson(vipInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("设置会员信息", BillNoUtil.getBillNo(), "异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * Copies every table row of the bill into its matching exception table. Sale lines go through
     * an explicit column list, so only the named columns are carried over; pay, gift and promotion
     * rows use "select *", so those exception tables must match their source column order. The
     * steps are not in a transaction, and a failure stops the remaining copies while keeping the
     * earlier ones.
     */
    public static void backupExceptionBill(String flowNo) {
        try {
            sDb.execSQL(
                    "insert into t_rm_saleflow_exception (flow_no,flowno_rand,flow_id,branch_no, item_no,item_name,source_price,sale_price,sale_qnty,re_qty,already_re_qty,sale_money,sell_way,oper_id,sale_man, counter_no,oper_date,posid,shift_no,spec_flag, isFreshCodeFrag,is_saleprice, spec_sheet_no,pref_amt,voucher_no,pr_spec_sheet_no,pr_spec_pref_amt,ot_spec_sheet_no, ot_spec_pref_amt,item_no_Fresh,memo,combine_sta,unit_no ,sale_min_price,change_price,enable_discount,item_pricetype,item_clsno,item_brand,vip_acc_flag,item_sup_flag,sup_ly_rate ,item_sale_price, item_price,vip_acc_num,input_price,item_ys_flag,sup_no,stock_qty,item_stock,item_spec_num1 ) select flow_no,flowno_rand,flow_id,branch_no, item_no,item_name,source_price,sale_price,sale_qnty,re_qty,already_re_qty,sale_money,sell_way,oper_id,sale_man, counter_no,oper_date,posid,shift_no,spec_flag, isFreshCodeFrag,is_saleprice, spec_sheet_no,pref_amt,voucher_no,pr_spec_sheet_no,pr_spec_pref_amt,ot_spec_sheet_no, ot_spec_pref_amt,item_no_Fresh,memo,combine_sta,unit_no ,sale_min_price,change_price,enable_discount,item_pricetype,item_clsno,item_brand,vip_acc_flag,item_sup_flag,sup_ly_rate ,item_sale_price, item_price,vip_acc_num,input_price,item_ys_flag,sup_no,stock_qty ,item_stock,item_spec_num1 from  t_rm_saleflow where flow_no = ? ",
                    new Object[]{flowNo});

            sDb.execSQL(
                    "insert into t_rm_payflow_exception select * from t_rm_payflow where flow_no = ? ",
                    new Object[]{flowNo});
            sDb.execSQL(
                    "insert into t_rm_gift_exception select * from t_rm_gift where flow_no = ? ",
                    new Object[]{flowNo});
            sDb.execSQL(
                    "insert into t_rm_promrn_info_exception select * from t_rm_promrn_info where flow_no = ? ",
                    new Object[]{flowNo});
        } catch (SQLException e) {
            e.printStackTrace();
            DbLog.writeLog("核销单", flowNo, "插入商品列表或者支付流水异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * Works like backupExceptionBill, except the payment side comes from the payFlowErrors list,
     * written through the model mapper, instead of being copied from t_rm_payflow.
     */
    public static void backupExceptionBill1(String flowNo, List<PayFlowError> payFlowErrors) {
        try {
            sDb.execSQL(
                    "insert into t_rm_saleflow_exception (flow_no,flowno_rand,flow_id,branch_no, item_no,item_name,source_price,sale_price,sale_qnty,re_qty,already_re_qty,sale_money,sell_way,oper_id,sale_man, counter_no,oper_date,posid,shift_no,spec_flag, isFreshCodeFrag,is_saleprice, spec_sheet_no,pref_amt,voucher_no,pr_spec_sheet_no,pr_spec_pref_amt,ot_spec_sheet_no, ot_spec_pref_amt,item_no_Fresh,memo,combine_sta,unit_no ,sale_min_price,change_price,enable_discount,item_pricetype,item_clsno,item_brand,vip_acc_flag,item_sup_flag,sup_ly_rate ,item_sale_price, item_price,vip_acc_num,input_price,item_ys_flag,sup_no,stock_qty ,item_stock,item_spec_num1) select flow_no,flowno_rand,flow_id,branch_no, item_no,item_name,source_price,sale_price,sale_qnty,re_qty,already_re_qty,sale_money,sell_way,oper_id,sale_man, counter_no,oper_date,posid,shift_no,spec_flag, isFreshCodeFrag,is_saleprice, spec_sheet_no,pref_amt,voucher_no,pr_spec_sheet_no,pr_spec_pref_amt,ot_spec_sheet_no, ot_spec_pref_amt,item_no_Fresh,memo,combine_sta,unit_no ,sale_min_price,change_price,enable_discount,item_pricetype,item_clsno,item_brand,vip_acc_flag,item_sup_flag,sup_ly_rate ,item_sale_price, item_price,vip_acc_num,input_price,item_ys_flag,sup_no,stock_qty,item_stock,item_spec_num1 from  t_rm_saleflow where flow_no = ? ",
                    new Object[]{flowNo});
            for (int i = 0; i < payFlowErrors.size(); i++) {
                insert(payFlowErrors.get(i));
            }

            sDb.execSQL(
                    "insert into t_rm_gift_exception select * from t_rm_gift where flow_no = ? ",
                    new Object[]{flowNo});
            sDb.execSQL(
                    "insert into t_rm_promrn_info_exception select * from t_rm_promrn_info where flow_no = ? ",
                    new Object[]{flowNo});
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("核销单", flowNo, "插入商品列表异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * Writes the header record for a bill waiting for verification; failures are only logged with
     * the bill number.
     */
    public static void addExceptionBill(VerifyPayBillInfo payBillInfo) {
        try {
            insert(payBillInfo);
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("核销单", payBillInfo.billNo, "插入核销单异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns every stored exception bill header, or null if the query fails.
     */
    public static ArrayList<VerifyPayBillInfo> getExceptionBills() {
        try {
            return queryAll(VerifyPayBillInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters exception bill headers on their bill_no column; null on error.
     */
    public static ArrayList<VerifyPayBillInfo> getExceptionBill(String flowNo) {
        try {
            return query(VerifyPayBillInfo.class, "bill_no = ? ", new String[]{flowNo});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the exception sale lines of all bills, skipping any row that fails to map.
     */
    public static ArrayList<SaleFlow> getExceptionBillSaleFlows() {
        ArrayList<SaleFlow> saleFlowList = new ArrayList<SaleFlow>();

        Cursor cursor = sDb.rawQuery("select * from t_rm_saleflow_exception  ", new String[]{});
        while (cursor.moveToNext()) {
            try {
                SaleFlow saleFlow = readModel(cursor, SaleFlow.class);
                saleFlowList.add(saleFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return saleFlowList;
    }

    public static ArrayList<SaleFlow> getExceptionBillSaleFlows(String flowNo) {
        ArrayList<SaleFlow> saleFlowList = new ArrayList<SaleFlow>();

        Cursor cursor =
                sDb.rawQuery(
                        "select * from t_rm_saleflow_exception where flow_no = ?",
                        new String[]{flowNo});
        while (cursor.moveToNext()) {
            try {
                SaleFlow saleFlow = readModel(cursor, SaleFlow.class);
                saleFlowList.add(saleFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return saleFlowList;
    }

    public static ArrayList<PayFlow> getExceptionBillPayFlows(String flowNo) {
        ArrayList<PayFlow> payFlowList = new ArrayList<PayFlow>();

        Cursor cursor =
                sDb.rawQuery(
                        "select * from t_rm_payflow_exception where flow_no = ?",
                        new String[]{flowNo});
        while (cursor.moveToNext()) {
            try {
                PayFlow payFlow = readModel(cursor, PayFlow.class);
                payFlowList.add(payFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return payFlowList;
    }

    /**
     * Matches on the operateOrderNo column rather than flow_no, so the argument is an order
     * number, not a bill number.
     */
    public static ArrayList<PayFlow> getExceptionBillPayFlows1(String flowNo) {
        ArrayList<PayFlow> payFlowList = new ArrayList<PayFlow>();

        Cursor cursor =
                sDb.rawQuery(
                        "select * from t_rm_payflow_exception where operateOrderNo = ?",
                        new String[]{flowNo});
        while (cursor.moveToNext()) {
            try {
                PayFlow payFlow = readModel(cursor, PayFlow.class);
                payFlowList.add(payFlow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return payFlowList;
    }

    /**
     * Reads the gift rows saved for a bill in its exception copy; rows that fail to map are
     * skipped.
     */
    public static ArrayList<GiftCertificate> getExceptionBillGifts(String flowNo) {
        ArrayList<GiftCertificate> giftList = new ArrayList<GiftCertificate>();

        Cursor cursor =
                sDb.rawQuery(
                        "select * from t_rm_gift_exception where flow_no = ?", new String[]{flowNo});
        while (cursor.moveToNext()) {
            try {
                GiftCertificate gift = readModel(cursor, GiftCertificate.class);
                giftList.add(gift);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return giftList;
    }


    /**
     * Each row overwrites the previous one, so the result is the last row that mapped, or null
     * when none did.
     */
    public static PRandInfo getExceptionPRandInfo(String flowNo) {

        Cursor cursor =
                sDb.rawQuery(
                        "select * from t_rm_promrn_info_exception where flow_no = ?", new String[]{flowNo});
        PRandInfo pRandInfo = null;
        while (cursor.moveToNext()) {
            try {
                pRandInfo = readModel(cursor, PRandInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return pRandInfo;
    }

    /**
     * Reads the live gift rows of a bill; rawQuery errors are not caught here.
     */
    public static ArrayList<GiftCertificate> getBillGifts(String flowNo) {
        ArrayList<GiftCertificate> giftList = new ArrayList<GiftCertificate>();

        Cursor cursor =
                sDb.rawQuery("select * from t_rm_gift where flow_no = ?", new String[]{flowNo});
        while (cursor.moveToNext()) {
            try {
                GiftCertificate gift = readModel(cursor, GiftCertificate.class);
                giftList.add(gift);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return giftList;
    }

    /**
     * Same last-row-wins reading as getExceptionPRandInfo, over the live promotion table, with the
     * result logged.
     */
    public static PRandInfo getPRandInfo(String flowNo) {

        Cursor cursor =
                sDb.rawQuery(
                        "select * from t_rm_promrn_info where flow_no = ?", new String[]{flowNo});
        PRandInfo pRandInfo = null;
        while (cursor.moveToNext()) {
            try {
                pRandInfo = readModel(cursor, PRandInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        Log.debug("getPRandInfo = " + (pRandInfo != null ? pRandInfo.toString() : "null"));
        return pRandInfo;
    }

    /**
     * Deletes the bill's header, exception sale lines and exception payments. With includeGifts it
     * also deletes the live t_rm_gift rows, not the exception gift copies. The exception promotion
     * rows are left alone, and a failing statement skips the deletes after it.
     */
    public static void removeExceptionBill(String flowNo, boolean includeGifts) {
        try {
            DbLog.writeLog("销售", flowNo, "删除核销单");
            sDb.execSQL("delete from t_rm_exception_bill where bill_no = ?", new String[]{flowNo});
            sDb.execSQL(
                    "delete from t_rm_saleflow_exception where flow_no = ?", new String[]{flowNo});
            sDb.execSQL("delete from t_rm_payflow_exception where flow_no = ?", new String[]{flowNo});
            if (includeGifts) {
                sDb.execSQL("delete from t_rm_gift where flow_no = ?", new String[]{flowNo});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeExceptionBill(String flowNo) {
        try {
            DbLog.writeLog("销售", flowNo, "删除核销单");
            sDb.execSQL("delete from t_rm_exception_bill where bill_no = ?", new String[]{flowNo});
            sDb.execSQL(
                    "delete from t_rm_saleflow_exception where flow_no = ?", new String[]{flowNo});
            sDb.execSQL("delete from t_rm_payflow_exception where flow_no = ?", new String[]{flowNo});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the exception payment rows of one payment way, leaving the rest of the
     * exception bill in place.
     */
    public static void removeExceptionBillPayFlow(String flowNo, String payWay) {
        try {
            sDb.execSQL(
                    "delete from t_rm_payflow_exception where flow_no = ? and pay_way = ?", new String[]{flowNo, payWay});
            DbLog.writeLog("销售", flowNo, "删除核销单付款支付失败记录");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on memo, pay way and amount. The amount is bound as text made from the Double, so
     * 12.5 becomes "12.5" and a null amount becomes "null".
     */
    public static void removeExceptionBillFlow(String memo, String pay_way, Double pay_amt) {
        try {
            DbLog.writeLog("销售", memo, "删除储值卡支付失败核销流水");
            sDb.execSQL("delete from t_rm_payflow_exception where memo = ? and  pay_way = ?  and  pay_amount = ?", new String[]{memo, pay_way, pay_amt + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the three exception tables and also the live gift table; the exception gift and
     * promotion tables keep their rows.
     */
    public static void clearExceptionBill() {
        try {
            sDb.execSQL("delete from t_rm_exception_bill");

            sDb.execSQL("delete from t_rm_saleflow_exception");

            sDb.execSQL("delete from t_rm_payflow_exception");

            sDb.execSQL(
                    "delete from t_rm_gift"); // 也删除所有对应的赠劵.

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records a bill that needs later verification, starting with removing any older entry for
     * billNo while keeping its gifts. The header's payAmt comes from getBillTotalAmount, not from
     * amount. The view model's payment lines for SHP-type ways, SAV or CHG are turned into error
     * records, and a record for this payment is added last. Finally backupExceptionBill1 copies
     * the bill's sale, gift and promotion rows alongside those records.
     */
    public static void writeVerifyBill(Activity activity, String billNo, String payWay,
                                       double amount, String thirdPayNo, String verifyBillNo, String memo, String tradeTime, String crName) {
        double money = 0;
        String tradeNo = "";
        String outTradeNo = "";

        tradeNo = thirdPayNo;
        outTradeNo = verifyBillNo;

        //删除原来的
        List<VerifyPayBillInfo> list = getExceptionBill(billNo);
        if (list != null && list.size() > 0) {
            removeExceptionBill(billNo, false);
        }
        VerifyPayBillInfo payBillInfo = new VerifyPayBillInfo();
        payBillInfo.billNo = billNo;
        payBillInfo.flowno_rand = BillNoUtil.getRandomBillNo();
        money += getBillTotalAmount(billNo);
        payBillInfo.payAmt = money;
        payBillInfo.outTradeNo = outTradeNo;
        payBillInfo.tradeNo = tradeNo;
        payBillInfo.tradeTime = tradeTime;
        VipInfo vipInfo = DbDao.getVipInfo();
        // A non-empty crName wins, otherwise the current member's card id is used, otherwise "".
        // For example, crName "" and card id "V001" give "V001".
        payBillInfo.vipNo = TextUtils.isEmpty(crName) ? (vipInfo == null ? "" : vipInfo.card_id) : crName;
        payBillInfo.isOCTVip = vipInfo != null ? (vipInfo.isOneCard ? "1" : "0") : "0";
        payBillInfo.payWay = payWay;
        DbDao.addExceptionBill(payBillInfo);
        ArrayList<PayFlowError> payFlowErrors = new ArrayList<>();
        ArrayList<PayFlow> tples = PayViewModel.shareInstance()
                .getPayFlows();
        if (null != tples && !tples.isEmpty()) {
            for (int j = 0; j < tples.size(); j++) {
                // SAV is compared ignoring case, while CHG has to match exactly.
                if (GCFunc.isShpPayWay(tples.get(j).pay_way) || tples.get(j).pay_way.equalsIgnoreCase("SAV") || TextUtils.equals(tples.get(j).pay_way, "CHG")) {
                    PayFlow tpPayFlow = tples.get(j);
                    payFlowErrors.add(PayViewModel.shareInstance()
                            .getPayFlow(tpPayFlow.pay_way, tpPayFlow.card_no, tpPayFlow.pay_amount, tpPayFlow.memo, tradeTime, tpPayFlow.rechargeAmount, tpPayFlow.rebateAmount, tpPayFlow.specsav_id));
                }
            }
        }
        // Appended after the collected lines, so the current payment is the last record written.
        payFlowErrors.add(PayViewModel.shareInstance().getPayFlow(payWay, payBillInfo.vipNo, amount, outTradeNo, tradeTime));
        DbDao.backupExceptionBill1(billNo, payFlowErrors);
        DbLog.writeLog("销售", billNo, "交易写入核销列表");
    }

    /**
     * Same flow as the nine-argument overload, except the final payment record also carries
     * rechargeAmount and rebateAmount, with an empty string in the last getPayFlow argument.
     */
    public static void writeVerifyBill(Activity activity, String billNo, String payWay,
                                       double amount, String thirdPayNo, String verifyBillNo, String memo, String tradeTime, String crName, double rechargeAmount, double rebateAmount) {
        double money = 0;
        String tradeNo = "";
        String outTradeNo = "";

        tradeNo = thirdPayNo;
        outTradeNo = verifyBillNo;

        //删除原来的
        List<VerifyPayBillInfo> list = getExceptionBill(billNo);
        if (list != null && list.size() > 0) {
            removeExceptionBill(billNo, false);
        }
        VerifyPayBillInfo payBillInfo = new VerifyPayBillInfo();
        payBillInfo.billNo = billNo;
        payBillInfo.flowno_rand = BillNoUtil.getRandomBillNo();
        money += getBillTotalAmount(billNo);
        payBillInfo.payAmt = money;
        payBillInfo.outTradeNo = outTradeNo;
        payBillInfo.tradeNo = tradeNo;
        payBillInfo.tradeTime = tradeTime;
        VipInfo vipInfo = DbDao.getVipInfo();
        payBillInfo.vipNo = TextUtils.isEmpty(crName) ? (vipInfo == null ? "" : vipInfo.card_id) : crName;
        payBillInfo.isOCTVip = vipInfo != null ? (vipInfo.isOneCard ? "1" : "0") : "0";
        payBillInfo.payWay = payWay;
        DbDao.addExceptionBill(payBillInfo);
        ArrayList<PayFlowError> payFlowErrors = new ArrayList<>();
        ArrayList<PayFlow> tples = PayViewModel.shareInstance()
                .getPayFlows();
        if (null != tples && tples.size() > 0) {
            for (int j = 0; j < tples.size(); j++) {
                if (GCFunc.isShpPayWay(tples.get(j).pay_way) || tples.get(j).pay_way.equalsIgnoreCase("SAV") || TextUtils.equals(tples.get(j).pay_way, "CHG")) {
                    PayFlow tpPayFlow = tples.get(j);
                    payFlowErrors.add(PayViewModel.shareInstance()
                            .getPayFlow(tpPayFlow.pay_way, tpPayFlow.card_no, tpPayFlow.pay_amount, tpPayFlow.memo, tradeTime, tpPayFlow.rechargeAmount, tpPayFlow.rebateAmount, tpPayFlow.specsav_id));
                }
            }
        }
        payFlowErrors.add(PayViewModel.shareInstance().getPayFlow(payWay, payBillInfo.vipNo, amount, outTradeNo, tradeTime, rechargeAmount, rebateAmount, ""));
        DbDao.backupExceptionBill1(billNo, payFlowErrors);
        DbLog.writeLog("销售", billNo, "交易写入核销列表");
    }

    /**
     * Stamps the current time as the trade time and takes vipNo only from the stored member. Only
     * the collected SHP-type, SAV and CHG lines are written as error records; no record for this
     * payment is added.
     */
    public static void writeVerifyBill(Activity activity, String billNo, String payWay,
                                       double amount, String outTradeNo, String tradeNo) {
        double money = 0;

        //删除原来的
        List<VerifyPayBillInfo> list = getExceptionBill(billNo);
        if (list != null && !list.isEmpty()) {
            removeExceptionBill(billNo, false);
        }
        VerifyPayBillInfo payBillInfo = new VerifyPayBillInfo();
        payBillInfo.billNo = billNo;
        payBillInfo.flowno_rand = BillNoUtil.getRandomBillNo();
        money += getBillTotalAmount(billNo);
        payBillInfo.payAmt = money;
        payBillInfo.outTradeNo = outTradeNo;
        payBillInfo.tradeNo = tradeNo;
        payBillInfo.tradeTime =
                ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        VipInfo vipInfo = DbDao.getVipInfo();
        payBillInfo.vipNo = vipInfo == null ? "" : vipInfo.card_id;
        payBillInfo.isOCTVip = vipInfo != null ? (vipInfo.isOneCard ? "1" : "0") : "0";
        payBillInfo.payWay = payWay;
        DbDao.addExceptionBill(payBillInfo);
        ArrayList<PayFlowError> payFlowErrors = new ArrayList<>();
        ArrayList<PayFlow> tples = PayViewModel.shareInstance()
                .getPayFlows();
        if (null != tples && !tples.isEmpty()) {
            for (int j = 0; j < tples.size(); j++) {
                if (GCFunc.isShpPayWay(tples.get(j).pay_way) || tples.get(j).pay_way.equalsIgnoreCase("SAV") || TextUtils.equals(tples.get(j).pay_way, "CHG")) {
                    PayFlow tpPayFlow = tples.get(j);
                    payFlowErrors.add(PayViewModel.shareInstance()
                            .getPayFlow(tpPayFlow.pay_way, tpPayFlow.card_no, tpPayFlow.pay_amount, tpPayFlow.memo, payBillInfo.tradeTime, tpPayFlow.rechargeAmount, tpPayFlow.rebateAmount, tpPayFlow.specsav_id));
                }
            }
        }
        DbDao.backupExceptionBill1(billNo, payFlowErrors);
        DbLog.writeLog("销售", billNo, "交易写入核销列表");
    }

    /**
     * Renames the bill number on all live payment rows, matching updateSaleFlows for sale lines.
     */
    public static boolean updatePayFlow(String oldFlowNo, String newFlowNo) {
        sDb.beginTransaction();
        try {
            ArrayList<PayFlow> payFlowList = new ArrayList<PayFlow>();
            sDb.execSQL("update  t_rm_payflow set  flow_no = ? where flow_no = ? ", new String[]{newFlowNo, oldFlowNo});
        } catch (Exception e) {
            e.printStackTrace();
            sDb.endTransaction();
            return false;
        }
        sDb.setTransactionSuccessful();
        sDb.endTransaction();
        return true;
    }

    public static void delete_t_bd_item_class() {

        try {
            sDb.execSQL("delete from t_bd_item_class");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses one compiled statement for every row and clears its bindings before each row. Fields
     * are trimmed in place on the caller's objects, and a null or empty name, parent or picture is
     * stored as "". item_clsno is trimmed without a null check, and any failure rolls back the
     * batch and is rethrown.
     */
    public static void insert_t_bd_item_class(ArrayList<ItemClass> listClass) throws Exception {
        try {
            sDb.beginTransaction();
            SQLiteStatement stmt = sDb.compileStatement("insert into  t_bd_item_class (item_clsno, item_clsname, cls_parent,item_clspic) values(?, ?, ?,?)");
            for (ItemClass itemClass : listClass) {
                stmt.clearBindings();
                itemClass.item_clsno = itemClass.item_clsno.trim();
                itemClass.cls_parent = TextUtils.isEmpty(itemClass.cls_parent) ? "" : itemClass.cls_parent.trim();
                itemClass.item_clsname = TextUtils.isEmpty(itemClass.item_clsname) ? "" : itemClass.item_clsname.trim();
                itemClass.item_clspic = TextUtils.isEmpty(itemClass.item_clspic) ? "" : itemClass.item_clspic.trim();
                stmt.bindString(1, itemClass.item_clsno);
                stmt.bindString(2, itemClass.item_clsname);
                stmt.bindString(3, itemClass.cls_parent);
                stmt.bindString(4, itemClass.item_clspic);
                stmt.executeInsert();
            }
            sDb.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            sDb.endTransaction();
        }
    }


    /**
     * An empty querytype returns every class. "TOP" returns classes whose parent is the empty
     * string, which matches rows written by insert_t_bd_item_class but not rows with a NULL
     * parent. "CHILD" returns the children of value, and any other type looks value up as a class
     * number.
     */
    public static ArrayList<ItemClass> query_Class(String querytype, String value) {

        Cursor cursor = null;
        if (TextUtils.isEmpty(querytype)) {
            cursor = sDb.rawQuery("select * from t_bd_item_class", new String[]{});
        } else {
            if (querytype.equals("TOP")) {
                cursor =
                        sDb.rawQuery(
                                "select * from t_bd_item_class  where cls_parent=''", new String[]{});
            } else if (querytype.equals("CHILD")) {
                cursor =
                        sDb.rawQuery(
                                "select * from t_bd_item_class  where cls_parent=?", new String[]{value});
            } else {
                cursor =
                        sDb.rawQuery(
                                "select * from t_bd_item_class  where item_clsno=?", new String[]{value});
            }
        }

        ArrayList<ItemClass> itemClasses = new ArrayList<ItemClass>();

        // A mapping error ends the loop, so the classes read before the error are still returned;
        // query errors, by contrast, come from outside this try and reach the caller.
        try {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToPosition(i);
                    ItemClass itemClass = new ItemClass();
                    itemClass.item_clsno =
                            cursor.getString(cursor.getColumnIndex("item_clsno"));
                    itemClass.item_clsname =
                            cursor.getString(cursor.getColumnIndex("item_clsname"));
                    itemClass.cls_parent = cursor.getString(cursor.getColumnIndex("cls_parent"));
                    itemClass.item_clspic = cursor.getString(cursor.getColumnIndex("item_clspic"));
                    itemClasses.add(itemClass);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return itemClasses;

    }
}
