/*
 * Builds and tracks receipt numbers from the POS id, the branch number, a date segment and a
 * running serial. It keeps the last date and serial in system parameters, so numbering survives
 * restarts. checkDateAndMaxNum reconciles those stored values with the server's date and maximum
 * serial, and clears pending sale, payment and gift data when they move. getBillNo returns the
 * stored number or asks getNewBillNo for the next one. The product-version parameter picks the
 * layout, which getNewBillNo, getNewRandomBillNo and the stepping getBillNo overload must agree
 * on. The synchronized methods share the class lock, so they never run concurrently with one
 * another.
 */
package com.sylalin.sspos.core.common;

import android.text.TextUtils;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.service.PayViewModel;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;

import java.util.Date;

/**
 * 小票单号生成器
 */
public class BillNoUtil {
    // 检查日期和最大流水号
    public static void checkDateAndMaxNum(String newDate, String newMaxNum) {
        // Any failure, such as a non-numeric stored or server serial, lands in the catch below.
        // The reconciliation may then stop partway, with only some parameters updated.
        try {
            String maxFlowNoDate = DbDao.getSysParam(AccessKey.kServerFlowNoDate);
            String maxFlowNoNumber = DbDao.getSysParam(AccessKey.kServerFlowNoMaxNum);
            // A changed server date, compared ignoring case, wipes pending data and restarts the
            // stored serial at zero under the new date before the serial comparison runs.
            if (!maxFlowNoDate.equalsIgnoreCase(newDate)) {
                DbLog.writeLog("清空数据", "", "由于服务端日期和本地保存的日期不一致");
                clearData();
                maxFlowNoNumber = "0";
                maxFlowNoDate = newDate;
                DbDao.setSysParam(AccessKey.kServerFlowNoDate, maxFlowNoDate);
                DbDao.setSysParam(AccessKey.kServerFlowNoMaxNum, maxFlowNoNumber);
            }
            // The comparison is less-or-equal, so an equal server serial also clears data. For
            // example, stored 12 and server 12 clears and keeps 12, while stored 12 and server 5
            // leaves everything untouched.
            if (Integer.parseInt(maxFlowNoNumber) <= Integer.parseInt(newMaxNum)) {
                DbLog.writeLog("清空数据", "", "由于服务端最大单号" + newMaxNum + "大于本地保存的最大单号" + maxFlowNoNumber);
                clearData();
                maxFlowNoNumber = newMaxNum;
                DbDao.setSysParam(AccessKey.kServerFlowNoMaxNum, newMaxNum);
            }
            // getBillNo here is not read-only: once clearData has emptied the stored bill number,
            // it calls getNewBillNo, which persists a new number and a new stored serial.
            DbLog.writeLog("服务端日期和最大单号", getBillNo(), "date:" + newDate + "   maxNum:" + newMaxNum + "   currentDate:" + maxFlowNoDate + "   currentMaxNum :" + maxFlowNoNumber);
        } catch (Exception e) {
            e.printStackTrace();
            DbLog.writeLog("检查服务端日期和服务端最大单号异常", "", "检查服务端日期和服务端最大单号异常:" + e.getLocalizedMessage());
        }
    }
    // 清空数据
    public static void clearData() {
        // Steps run in order with no rollback: an exception stops the remaining clears but keeps
        // what already ran, and the emptied bill number forces the next getBillNo to generate a
        // fresh one.
        try {
            DbDao.setSysParam(AccessKey.kBillNo, "");
            PayViewModel.shareInstance().clearPayAmt();
            DbDao.clearSaleFlow();
            DbDao.clearPayFlow();
            DbDao.clearGift();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 获取当前小票单号
    public synchronized static String getBillNo() {
        // Returns the persisted number unchanged while it is non-empty and its serial is not below
        // the server maximum; otherwise a new number is generated and persisted.
        String billNo = DbDao.getSysParam(AccessKey.kBillNo);
        // 单号为空或者当前单号小于最大单号，创建最新单号
        if (TextUtils.isEmpty(billNo) || isNotServerMaxNum(billNo)) {
            billNo = getNewBillNo();
        }
        return billNo;
    }
    // 与服务器单号进行对比
    private static boolean isNotServerMaxNum(String flowNo) {
        // An empty number counts as stale, so the caller regenerates it.
        if (!TextUtils.isEmpty(flowNo)) {
            String maxIndexString = DbDao.getSysParam(AccessKey.kServerFlowNoMaxNum);
            // A missing server maximum counts as zero, so no number is judged stale against it.
            int maxIndex = !TextUtils.isEmpty(maxIndexString)?Integer.parseInt(maxIndexString):0;
            // Reads only the last four characters, even for five-digit layouts, so the number must
            // be at least four characters long and end in digits. For example, a stored maximum of
            // 15 and a number ending 0012 gives 12 < 15, so the number is stale.
            int numBill = Integer.parseInt(flowNo.substring(flowNo.length() - 4, flowNo.length()));
            Log.database("isNotServerMaxNum---number=" + maxIndex + "--numBill=" + numBill);
            if (numBill < maxIndex) {
                DbLog.writeLog("单号异常", flowNo, "当前单" + flowNo + "服务端最大单号是" + maxIndex);
                return true;
            }
            return false;
        }
        return true;
    }
    public static String getRandomBillNo() {
        // Not synchronized itself, but a missing value is filled through the synchronized
        // getNewRandomBillNo, which also persists it.
        String newRandomBillNo = DbDao.getSysParam(AccessKey.kRandomBillNo, "");
        if (TextUtils.isEmpty(newRandomBillNo)) {
            DbLog.writeLog("单号", "getRandomBillNo", "RandomBillNo为空，getNewRandomBillNo()");
            newRandomBillNo = getNewRandomBillNo();
        }
        return newRandomBillNo;
    }
    // 获取新的单号
    public synchronized static String getNewBillNo() {
        // 根据posID和branchNo
        String billNo = "";
        String randonNo = "";
        String posNo = DbDao.getSysParam(AccessKey.kPosID);
        String branchNo = DbDao.getSysParam(AccessKey.kBranchNo);
        // Fixed-width yyyyMMdd makes the string comparison below order dates correctly.
        String today = ExtFunc.getDateStr( new Date(), "yyyyMMdd");
        String maxFlowNoDate = DbDao.getSysParam(AccessKey.kServerFlowNoDate);
        String maxFlowNoNumberString = DbDao.getSysParam(AccessKey.kServerFlowNoMaxNum);
        DbLog.writeLog("获取新单号：", "", "today: " + today + "  maxFlowNoDate: " + maxFlowNoDate + "  maxFlowNoNumber: " + maxFlowNoNumberString);
        int newFlowNumber;
        int maxFlowNoNumber = !TextUtils.isEmpty(maxFlowNoNumberString)?Integer.parseInt(maxFlowNoNumberString):0;
        if (!TextUtils.isEmpty(maxFlowNoDate)) {
            // Only a device date later than the stored one restarts the serial. An equal or
            // earlier device date continues from the stored serial and adopts the stored date, so
            // the stored date wins when the device clock lags.
            if (today.compareToIgnoreCase(maxFlowNoDate) > 0) {
                newFlowNumber = 0;
            } else {
                newFlowNumber = maxFlowNoNumber;
                today = maxFlowNoDate;
            }
        } else {
            newFlowNumber = 0;
        }
        // For example, a stored serial of 41 on the stored date yields 42, and the first number on
        // a later day is 1.
        newFlowNumber += 1;
        // The fallback "15" appears in neither version list below, so it selects the general
        // layout.
        String productVersion = DbDao.getSysParam(AccessKey.kProductVersion, "15");
        // Five-digit layouts wrap after 99999 and the others after 9999, restarting at 1 rather
        // than 0.
        int maxFlowNoNumberConfig = isBillNo5(productVersion)?99999:9999;
        if (newFlowNumber > maxFlowNoNumberConfig) {
            newFlowNumber = 1;
        }
        if (isBillNo5(productVersion)) {
            // Needs a branch number of at least four characters. For example, branch 0012 and POS
            // 03 give 001203, followed by yyMMdd and a five-digit serial such as 00042.
            String shortBranchNo = branchNo.substring(0, 4);
            String shortToday = today.substring(2);
            billNo = shortBranchNo + posNo + shortToday + String.format("%05d", newFlowNumber);
            randonNo = shortBranchNo + posNo + shortToday + String.format("%05d", GCFunc.random5Num());
        } else if (isTwoPosId(productVersion)) {
            // Here the POS id comes first, then the first two branch characters, yyMMdd and a
            // four-digit serial.
            String shortBranchNo = branchNo.substring(0, 2);
            String shortToday = today.substring(2);
            billNo = posNo + shortBranchNo + shortToday + String.format("%04d", newFlowNumber);
            randonNo = posNo + shortBranchNo + shortToday + String.format("%04d", GCFunc.random4Num());
        } else if (productVersion.equals("24")) {
            billNo = posNo + today + String.format("%04d", newFlowNumber);
            randonNo = posNo + today + String.format("%06d", GCFunc.random6Num());
        } else {
            billNo = posNo + today + String.format("%04d", newFlowNumber);
            randonNo = posNo + today + String.format("%05d", GCFunc.random5Num());
        }
        DbDao.getSysParam(AccessKey.kServerFlowNoMaxNum);
        try {
            // Stores the number, the matching random number, the date used and the serial, which
            // become the base for the next call. A failure is only logged, and the unsaved number
            // is still returned.
            DbDao.setSysParam(AccessKey.kBillNo, billNo);
            DbDao.setSysParam(AccessKey.kRandomBillNo, randonNo);
            DbDao.setSysParam(AccessKey.kServerFlowNoDate, today);
            DbDao.setSysParam(AccessKey.kServerFlowNoMaxNum, String.valueOf(newFlowNumber));
            Log.debug("---顺序单号："+billNo+"---随机单号："+randonNo);
        } catch (Exception e) {
            Log.debug("插入最大单号异常:" + e.getLocalizedMessage());
        }
        DbLog.writeLog("获取新单号end ：", billNo, "  maxFlowNoDate: " + today + "  maxFlowNoNumber: " + DbDao.getSysParam(AccessKey.kServerFlowNoMaxNum));
        return billNo;
    }
    // 获取一个新的随机单号
    public static synchronized String getNewRandomBillNo() {
        // Uses the same prefix layouts as getNewBillNo, but always takes the device date rather
        // than the stored server date, and updates only the stored random number.
        String posNo = DbDao.getSysParam(AccessKey.kPosID);
        String branchNo = DbDao.getSysParam(AccessKey.kBranchNo);
        String today = ExtFunc.getDateStr( new Date(), "yyyyMMdd");
        DbLog.writeLog("获取新随机单号：", "", "today: " + today + "  maxFlowNoDate: " + DbDao.getSysParam(AccessKey.kServerFlowNoDate) + "  maxFlowNoNumber: " + DbDao.getSysParam(AccessKey.kServerFlowNoMaxNum));
        String randonNo = "";
        String productVersion = DbDao.getSysParam(AccessKey.kProductVersion, "15");
        if (isBillNo5(productVersion)) {
            String shortBranchNo = branchNo.substring(0, 4);
            String shortToday = today.substring(2);
            randonNo = shortBranchNo + posNo + shortToday + String.format("%05d", GCFunc.random5Num());
        } else if (isTwoPosId(productVersion)) {
            String shortBranchNo = branchNo.substring(0, 2);
            String shortToday = today.substring(2);
            randonNo = posNo + shortBranchNo + shortToday + String.format("%04d", GCFunc.random4Num());
        } else if (productVersion.equals("24")) {
            randonNo = posNo + today + String.format("%06d", GCFunc.random6Num());
        } else {
            randonNo = posNo + today + String.format("%05d", GCFunc.random5Num());
        }
        try {
            DbDao.setSysParam(AccessKey.kRandomBillNo, randonNo);
        } catch (Exception e) {
            Log.debug("插入最大单号异常:" + e.getLocalizedMessage());
        }
        DbLog.writeLog("获取新单号end ：", "", "新随机单号： " + randonNo);
        return randonNo;
    }
    /**
     * 是不是5位随机数
     */
    public static boolean isBillNo5(String productVersion) {
        // Versions 2, 8, 9, 14, 18, 21 and 22 match by exact string, so a value such as "02" does
        // not count.
        return productVersion.equals("2") || productVersion.equals("9") || productVersion.equals("21") || productVersion.equals("8") || productVersion.equals("14") || productVersion.equals("22") || productVersion.equals("18");
    }
    /**
             * 基于完整单号返回下一个或者前一个流水号
     */
    public synchronized static String getBillNo(boolean next, String billNo) {
        // A null, empty or blank number yields an empty string instead of a neighbour.
        if (TextUtils.isEmpty(billNo) || TextUtils.isEmpty(billNo.trim())) {
            return "";
        }
        billNo = billNo.trim();
        // The prefix is rebuilt from the current POS and branch settings; only the date segment
        // and the serial come from the given number.
        String posNo = DbDao.getSysParam(AccessKey.kPosID);
        String branchNo = DbDao.getSysParam(AccessKey.kBranchNo);
        String dayAndRandom;
        int maxFlowNoNumConfig;
        int flowNo;
        // 这里需要跟上面方法getNewBillNo区分开来
        String productVersion = DbDao.getSysParam(AccessKey.kProductVersion, "15");
        // Segments are cut from the end. Five-digit layouts take six date characters before a
        // five-digit serial, two-POS layouts take six before four, and all others, version 24
        // included, take eight before four.
        if (isBillNo5(productVersion)) {
            dayAndRandom = billNo.substring(billNo.length() - 11, billNo.length() - 5);
            flowNo = ExtFunc.parseInt(billNo.substring(billNo.length() - 5));
            maxFlowNoNumConfig = 99999;
        } else if (isTwoPosId(productVersion)) {
            dayAndRandom = billNo.substring(billNo.length() - 10, billNo.length() - 4);
            flowNo = ExtFunc.parseInt(billNo.substring(billNo.length() - 4));
            maxFlowNoNumConfig = 9999;
        } else {
            dayAndRandom = billNo.substring(billNo.length() - 12, billNo.length() - 4);
            flowNo = ExtFunc.parseInt(billNo.substring(billNo.length() - 4));
            maxFlowNoNumConfig = 9999;
        }
        if (flowNo > maxFlowNoNumConfig) {
            return "";
        }
        // For example, a general-layout number ending 0007 steps to 0008 or 0006. Stepping back
        // from 0001 reaches 0, which yields an empty string.
        if (next) {
            flowNo++;
        } else {
            flowNo--;
            if (flowNo <= 0) {
                return "";
            }
        }
        if (isBillNo5(productVersion)) {
            return branchNo.substring(0, 4) + posNo + dayAndRandom + String.format("%05d", flowNo);
        } else if (isTwoPosId(productVersion)) {
            return posNo + branchNo.substring(0, 2) + dayAndRandom + String.format("%04d", flowNo);
        } else {
            return posNo + dayAndRandom + String.format("%04d", flowNo);
        }
    }
    /**
     * Versions 7, 17 and 23 put the POS id before a two-character branch prefix.
     */
    private static boolean isTwoPosId(String productVersion) {
        return productVersion.equals("7") || productVersion.equalsIgnoreCase("17") || productVersion.equalsIgnoreCase("23");
    }
}
