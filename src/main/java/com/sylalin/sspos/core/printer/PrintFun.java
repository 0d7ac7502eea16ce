/*
 * Formats sales receipts, order sheets, kitchen orders, verification slips and recharge slips for
 * a receipt printer. Each line is built from a bill's pay flows and sale flows and sent through
 * printer calls inherited from PrintBase. The constructor reads system parameters once into flags,
 * so every later print uses the settings as they were when the object was built. The public print
 * methods share one order: initialise the printer, optional header logo, header text and bill
 * number, item list, totals, payments, member block, footer lines, footer logo, three blank lines,
 * then the cut. The four item-list layouts share getNameString and printItemNoAndSourcePrice,
 * called in that order for each row.
 */
package com.sylalin.sspos.core.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.sylalin.sspos.core.R;
import com.sylalin.sspos.core.common.AccessKey;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.dao.VipInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.pojo.AccountQueryResponse;
import com.sylalin.sspos.core.pojo.OrderBillWeiXin;
import com.sylalin.sspos.core.pojo.RechargeRequest;
import com.sylalin.sspos.core.pojo.SavPayForSxposflagRequest;
import com.sylalin.sspos.core.pojo.VipAccInfo;
import com.sylalin.sspos.core.util.ExtFunc;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class PrintFun extends PrintBase {
    /**
     * mIsPrintPrc, mIsPrintQty and mIsPrintCnt pick the item-list layout in
     * printAccountBill_GoodInfo, adding unit-price, quantity and subtotal columns. mIsPrintPay
     * adds a right-aligned amount column to each payment line.
     */
    boolean mIsPrintPrc = false, mIsPrintQty = false, mIsPrintCnt = false, mIsPrintPay = false;

    /**
     * mIsPrintNo makes item_no the printed code instead of item_subno. mIsPrintItemUnit appends
     * the unit to each item name. mIsPrintItemNo is set when either code setting is on.
     */
    boolean mIsPrintNo = false, mIsPrintSubNo = false, mIsPrintItemUnit = false, mIsPrintItemNo = false;

    /**
     * When set, the source price is printed under each row whose sale price differs from it.
     */
    boolean mIsPrintOrgPrc = false;
    /**
     * Adds the original-price total line at the end of printPromoteLinePrice.
     */
    boolean mPrintOrgPriceTotal = false;

    /**
     * When set, price and quantity cells of rows with item_pricetype 1 print as "--" instead of
     * numbers.
     */
    boolean mIsDisQtyPrice = false;
    /**
     * Number of decimals used to round and format quantities of rows with item_pricetype 1;
     * defaults to 4.
     */
    int printFreshQtyCount = 4;

    /**
     * Hides the bill-number line, but only in the header used for first prints; the reprint header
     * always shows it.
     */
    boolean isNotPrintFlowNo = false;

    public PrintFun(Context context) {
        super(context);

        // These four settings use Y/N values compared ignoring case, so a missing key (default
        // "N") or any value other than Y leaves the flag false.
        String val = DbDao.getSysParam("SelfPos_xp_prc_print", "N");
        mIsPrintPrc = val.equalsIgnoreCase("Y");

        val = DbDao.getSysParam("SelfPos_xp_qty_print", "N");
        mIsPrintQty = val.equalsIgnoreCase("Y");

        val = DbDao.getSysParam("SelfPos_xp_cnt_print", "N");
        mIsPrintCnt = val.equalsIgnoreCase("Y");

        val = DbDao.getSysParam("SelfPos_xp_pay_print", "N");
        mIsPrintPay = val.equalsIgnoreCase("Y");

        // From here the settings use "1"/"0", so only an exact "1" turns a flag on.
        val = DbDao.getSysParam("SelfPosPrintitemNo", "0");
        mIsPrintNo = val.equalsIgnoreCase("1");

        val = DbDao.getSysParam("SelfPosPrintSubitemNo", "0");
        mIsPrintSubNo = val.equalsIgnoreCase("1");

        val = DbDao.getSysParam("SelfPosPrintItemUnit", "0");
        mIsPrintItemUnit = val.equalsIgnoreCase("1");

        // Both code keys are read again so that either one enables code printing. For example,
        // SelfPosPrintitemNo "0" with SelfPosPrintSubitemNo "1" gives mIsPrintNo false and
        // mIsPrintItemNo true, which prints item_subno (or item_no when that is empty).
        val = DbDao.getSysParam("SelfPosPrintitemNo", "0");
        String val2 = DbDao.getSysParam("SelfPosPrintSubitemNo", "0");
        mIsPrintItemNo = (val.equalsIgnoreCase("1") || val2.equalsIgnoreCase("1"));

        val = DbDao.getSysParam("SelfPosPrintorgPrice", "0");
        mIsPrintOrgPrc = (val.equalsIgnoreCase("1"));

        val = DbDao.getSysParam("SelfPosPrintOrgPriceTotal", "0");
        mPrintOrgPriceTotal = (val.equalsIgnoreCase("1"));

        val = DbDao.getSysParam("SelfPosDisQtyPrice", "N");
        mIsDisQtyPrice = val.equalsIgnoreCase("Y");

        // Integer.valueOf throws NumberFormatException on a non-numeric stored value, which stops
        // construction of the printer object.
        printFreshQtyCount = Integer.valueOf(DbDao.getSysParam(AccessKey.KSelfPosPrintFreshQtyCount, "4"));

        // TextUtils.equals accepts null, so a missing parameter simply leaves bill numbers
        // printed; only the exact value "1" hides them.
        isNotPrintFlowNo = TextUtils.equals(DbDao.getSysParam("SelfPosNotPrintFlowNo"), "1");
    }

    /**
     * Prints one copy, whatever printCount says, of a sale bill followed by an order block taken
     * from noOrderBill. Unlike printAccountBill it prints no gift certificates and no invoice QR
     * code.
     */
    public void printWorderAccountBill(AccountQueryResponse accountBill, OrderBillWeiXin noOrderBill) {

        InitPrinter();

        // The model check skips setPrint2Y on one device model; on all others the order-sheet
        // title is printed after setPrint2Y and setPrint1Y follows it.
        if(!Build.MODEL.equals("FounPad")){
            setPrint2Y();
        }

        printHeadLogo();

        // The order-sheet title comes before the shop header; printAccountBill_Header then calls
        // setPrint2Y and headerPrinter again for the shop name.
        PrintTitle(mContext.getString(R.string.w_order_sheet));
        setPrint1Y();

        //单头
        printAccountBill_Header(accountBill);

        PrintOneLine();

        //单身
        printAccountBill_GoodInfo(accountBill.mSaleFlows);

        PrintOneLine();

        printAccountBill_TotalInfo(accountBill);

        printAccountBill_PayInfo(accountBill);

        //促销活动 成交价 小计 其他优惠
        printPromoteLinePrice(accountBill);

        PrintOneLine();
        //会员
        printAccountBill_MemberInfo(accountBill);

        PrintOneLine();

        // The order block comes after the member block and before the footer, one field per line,
        // each prefixed by its label resource.
        PrintLeftString(mContext.getString(R.string.w_order_info));

        PrintLeftString(mContext.getString(R.string.w_order_no) + noOrderBill.sheet_no);

        PrintLeftString(mContext.getString(R.string.card_no) + noOrderBill.card_id);
        PrintLeftString(mContext.getString(R.string.shr) + noOrderBill.orderman);
        PrintLeftString(mContext.getString(R.string.tel) + noOrderBill.ordertel);
        PrintLeftString(mContext.getString(R.string.send_way) + noOrderBill.deal_type);
        //页脚
        boolean isPrintFooter = false;
        // Footer lines come from the settings PrnFooter1 to PrnFooter6. Empty ones are skipped,
        // and the thanks line is printed only when all six are empty.
        for (int i = 1; i <= 6; i++) {
            String strTmp = DbDao.getSysParam("PrnFooter" + i);
            if (!TextUtils.isEmpty(strTmp)) {
                String txt = makeAlignCenter(strTmp);
                SendLineText(txt);
                isPrintFooter = true;
            }
        }

        if(!isPrintFooter){
            SendLineText(makeAlignCenter(mContext.getString(R.string.thanks)));
        }

        printFootLogo();
        // Three blank lines leave space below the last text or logo before PrintCut is sent.
        for (int i = 0; i < 3; i++) {
            PrintLeftString("\n");
        }

        PrintCut();
    }

    /**
     * 打印头图片
     */
    public void printHeadLogo() {
        // The logo is printed only when the header-logo setting is on, a TicketHeader.png exists
        // at the external storage root, and ExtFunc.readBitmapFromDataDir returns a bitmap for the
        // same file name. Both conditions must hold, since the existence check and the read use
        // different calls. Any exception is caught and only its stack trace is written, so a logo
        // failure never stops the receipt.
        if (GCFunc.IsPrintTicketHeaderLogo()) {
            File f;
            try {
                String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TicketHeader" + ".png";
                f = new File(loadPath);
                if (f.exists()) {
                    Bitmap bp = ExtFunc.readBitmapFromDataDir("TicketHeader.png");
                    if(bp!=null){
                        DbLog.writeLog("打印", "", "打印头部图片");
                        printQrCode(bp);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turns each pixel into a gray level weighted 0.3 red, 0.59 green, 0.11 blue. For example, red
     * 200, green 100, blue 50 gives 60 + 59 + 5.5 = 124.5, truncated to 124. The gray is written
     * back into all three channels, so the result is shades of gray rather than two tones.
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // Full alpha is forced on every output pixel, so transparency in the source is dropped.
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 has no alpha channel and stores fewer bits per color than the source, so gray
        // levels are quantised.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);

        // extractThumbnail scales and center-crops to exactly 380 by 460 pixels, so any input
        // aspect ratio is cropped to that shape.
        return ThumbnailUtils.extractThumbnail(newBmp, 380, 460);
    }

    /**
     * Same flow as printHeadLogo, using the footer-logo setting and TicketFooter.png. Failures are
     * caught so the receipt still ends and is cut.
     */
    public void printFootLogo() {
        if (GCFunc.IsPrintTicketFooterLogo()) {
            File f;
            try {
                String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TicketFooter" + ".png";
                f = new File(loadPath);
                if (f.exists()) {
                    Bitmap bp = ExtFunc.readBitmapFromDataDir("TicketFooter.png");
                    if(bp !=null){
                        DbLog.writeLog("打印", "", "打印尾部图片");
                        printQrCode(bp);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 将彩色图转换为黑白图
     * @param bmp 位图
     * @return 返回黑白位图
     */
    public static Bitmap toGrayscale(Bitmap bmp) {
        int width, height;
        height = bmp.getHeight();
        width = bmp.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmp, 0, 0, paint);

        return bitmap;
    }

    /**
     * Prints printCount copies; a count of zero or less prints nothing. Each copy calls
     * InitPrinter again and repeats the whole layout, including the header logo and cut.
     */
    public void printAccountBill(AccountQueryResponse bill) {

        int count = printCount;
        for (int k = 0; k < count; k++) {
            InitPrinter();

            printHeadLogo();

            //单头
            printAccountBill_Header(bill);

            PrintOneLine();

            //单身
            printAccountBill_GoodInfo(bill.mSaleFlows);

            PrintOneLine();

            //汇总 合计 折扣金额 实收货款 找零
            printAccountBill_TotalInfo(bill);

            // Payment lines come after the totals and before the promotion totals.
            printAccountBill_PayInfo(bill);

            //促销活动 成交价 小计 其他优惠
            printPromoteLinePrice(bill);

            PrintOneLine();

            //会员
            printAccountBill_MemberInfo(bill);

            //页脚
            boolean isPrintFooter = false;
            for (int i = 1; i <= 6; i++) {
                String strTmp = DbDao.getSysParam("PrnFooter" + i);
                if (!TextUtils.isEmpty(strTmp)) {
                    String txt = makeAlignCenter(strTmp);
                    SendLineText(txt);
                    isPrintFooter = true;
                }
            }

            // Gift certificates print after the configured footer lines but before the invoice QR
            // code and the fallback thanks line.
            printGift(bill);

            // The invoice QR code needs the invoice-print or tax-printer setting and a non-empty
            // imagebase64. PrintQrCode takes that string, while printQrCode (lower case) is used
            // elsewhere for bitmaps.
            if ((GCFunc.getIsInvoicePrint() || GCFunc.IsTaxPosPrn()) && !TextUtils.isEmpty(
                    bill.imagebase64)
            ) {
                PrintLeftString(mContext.getString(R.string.bill_qr));
                DbLog.writeLog("打印", "", "打印发票图片");
                PrintQrCode(bill.imagebase64);
                PrintLeftString("\n");
            }

            // The thanks line is the fallback footer, printed only when no PrnFooter line was set.
            if (!isPrintFooter) {
                SendLineText(makeAlignCenter(mContext.getString(R.string.thanks)));
            }
            printFootLogo();
            for (int i = 0; i < 3; i++) {
                PrintLeftString("\n");
            }

            PrintCut();
        }
    }

    /**
     * Prints one block per certificate: value, type, number, optional barcode, memo, validity
     * period, shop range and rule. A single divider follows all of them. A null or empty list
     * prints nothing.
     */
    private void printGift(AccountQueryResponse bill) {
        if (bill.giftCertificates != null && bill.giftCertificates.size() > 0) {
            PrintLeftString("\n");
            PrintLeftString(mContext.getString(R.string.send_q_list));
            for (int i = 0; i < bill.giftCertificates.size(); i++) {
                GiftCertificate giftCertificate = bill.giftCertificates.get(i);
                PrintLeftString(mContext.getString(R.string.q_price) + giftCertificate.Value);
                if (!TextUtils.isEmpty(giftCertificate.TypeName)) {
                    PrintLeftString(mContext.getString(R.string.q_type) + giftCertificate.TypeName.trim());
                }

                PrintLeftString(mContext.getString(R.string.q_no) + giftCertificate.Giftcert_no);
                // A barcode is printed only when the trimmed certificate number is non-blank and
                // at most 23 characters. On a 32-byte line it must also be at most 14. For
                // example, a 20-character number gets a barcode when bytesOfLine is 48 but only
                // its text when bytesOfLine is 32.
                if (!TextUtils.isEmpty(giftCertificate.Giftcert_no) && !TextUtils.isEmpty(giftCertificate.Giftcert_no.trim())
                        && giftCertificate.Giftcert_no.trim().length() <= 23 && ((bytesOfLine != 32) || (bytesOfLine == 32 && giftCertificate.Giftcert_no.trim().length() <= 14))) {
                    PrintBarCode(giftCertificate.Giftcert_no.trim());
                }
                if (!TextUtils.isEmpty(giftCertificate.giftType_memo)) {
                    PrintLeftString(mContext.getString(R.string.use_content) + giftCertificate.giftType_memo);
                }
                // Both dates go through ExtFunc.ConverToDate and are printed as yyyy-MM-dd, joined
                // by the "to" resource string.
                PrintLeftString(mContext.getString(R.string.voild_date) + ExtFunc.getDateStr(ExtFunc.ConverToDate(giftCertificate.begin_date),
                        "yyyy-MM-dd") + mContext.getString(R.string.zhi) + ExtFunc.getDateStr(ExtFunc.ConverToDate(giftCertificate.end_date), "yyyy-MM-dd"));
                if (!TextUtils.isEmpty(giftCertificate.ConsumeRange)) {
                    PrintLeftString(mContext.getString(R.string.shop_area) + giftCertificate.ConsumeRange);
                }
                if (!TextUtils.isEmpty(giftCertificate.Rule)) {
                    PrintLeftString(mContext.getString(R.string.use_condition) + giftCertificate.Rule);
                }
            }
            PrintOneLine();
        }
    }

    /**
     * A reprint (isReplay true) prints exactly one copy and uses the header variant that adds a
     * reprint line. Otherwise printCount copies are printed, as in the one-argument overload. The
     * header variant always prints the bill number, so isNotPrintFlowNo has no effect on this
     * path.
     */
    public void printAccountBill(AccountQueryResponse accountBill, boolean isReplay) {
        int cnt = printCount;
        if (isReplay) {
            cnt = 1;
        }
        for (int k = 0; k < cnt; k++) {
            InitPrinter();
            printHeadLogo();
            //单头
            printAccountBill_Header(accountBill, isReplay);

            PrintOneLine();
            //单身
            printAccountBill_GoodInfo(accountBill.mSaleFlows);

            PrintOneLine();
            //汇总 合计 折扣金额 实收货款 找零
            printAccountBill_TotalInfo(accountBill);

            printAccountBill_PayInfo(accountBill);

            //促销活动 成交价 小计 其他优惠
            printPromoteLinePrice(accountBill);

            PrintOneLine();

            //会员
            printAccountBill_MemberInfo(accountBill);

            //页脚
            boolean isPrintFooter = false;
            for (int i = 1; i <= 6; i++) {
                String strTmp = DbDao.getSysParam("PrnFooter" + i);
                if (!TextUtils.isEmpty(strTmp)) {
                    String txt = makeAlignCenter(strTmp);
                    SendLineText(txt);
                    isPrintFooter = true;
                }
            }

            printGift(accountBill);

            if ((GCFunc.getIsInvoicePrint() || GCFunc.IsTaxPosPrn()) && !TextUtils.isEmpty(accountBill.imagebase64)) {
                PrintLeftString(mContext.getString(R.string.bill_qr));
                DbLog.writeLog("打印", "", "打印发票图片");
                PrintQrCode(accountBill.imagebase64);
                PrintLeftString("\n");
            }

            if (!isPrintFooter) {
                SendLineText(makeAlignCenter(mContext.getString(R.string.thanks)));
            }

            printFootLogo();
            for (int i = 0; i < 3; i++) {
                PrintLeftString("\n");
            }

            PrintCut();
        }
    }

    /**
     * Member output has two branches: a points block when bill.mPoint is present, and a pay-flow
     * lookup when it is absent. Stored-value card lines follow in both cases. Member lines are
     * skipped when SelfPosDisPrintVipInfo is "1". isPrintFullVip prints card and name as they are;
     * otherwise each passes through ExtFunc.flatStrCenter2Start.
     */
    private void printAccountBill_MemberInfo(AccountQueryResponse bill) {
        boolean isPrintVip = !"1".equalsIgnoreCase(DbDao.getSysParam("SelfPosDisPrintVipInfo", ""));
        boolean isPrintFullVip = "1".equalsIgnoreCase(DbDao.getSysParam("SelfposPrintFullVip", "0"));
        if (bill.mPoint != null) {
            if (isPrintVip && !TextUtils.isEmpty(bill.mPoint.card_id)) {
                String vipName = TextUtils.isEmpty(bill.mPoint.vip_name) ? "" : bill.mPoint.vip_name;
                if (isPrintFullVip) {
                    PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.vip), bill.mPoint.card_id) + vipName);
                } else {
                    PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.vip), ExtFunc.flatStrCenter2Start(bill.mPoint.card_id) + ExtFunc.flatStrCenter2Start(vipName)));
                }
                // Points lines are printed unless productVersion is "9" and vip_acc is exactly
                // zero.
                if (bill.mPoint.vip_acc != 0.00 || !DbDao.getSysParam("productVersion", "15").equalsIgnoreCase("9")) {
                    boolean isCardCharge = false;
                    // The sign of the points figure depends only on the first sale flow. When its
                    // sell_way is "B", the absolute value is printed with a leading minus, so
                    // vip_acc 12.5 or -12.5 both print "-12.5". That path skips
                    // formatDoubleValueEx.
                    if (bill.mSaleFlows != null && bill.mSaleFlows.size() > 0) {
                        SaleFlow saleFlow = bill.mSaleFlows.get(0);
                        isCardCharge = saleFlow.sell_way.equalsIgnoreCase("B");
                    }
                    PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.points), (isCardCharge ? "-" + Math.abs(bill.mPoint.vip_acc) : ExtFunc.formatDoubleValueEx(bill.mPoint.vip_acc))));
                    // The accumulated-points line is hidden when SelfPosNoPrnVipSubPoint is "1".
                    if (!"1".equalsIgnoreCase(DbDao.getSysParam("SelfPosNoPrnVipSubPoint"))) {
                        PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.all_points), ExtFunc.formatDoubleValueEx(bill.mPoint.vip_point)));
                    }
                }
                PrintOneLine();
            }
        } else {
            // Without mPoint, member output exists only for productVersion "16" and only when some
            // pay flow carries a vip_no; the first such flow is used. If the locally stored
            // VipInfo has a name, that name replaces the number with its last character turned
            // into "*" (a three-letter name ABC prints as AB*). A one-character name stays
            // unchanged. The points line then shows a fixed text resource instead of a number.
            if (isPrintVip && DbDao.getSysParam("productVersion", "15").equalsIgnoreCase("16")) {
                String vip_No = "";
                boolean hasVipNo = false;
                for (int i = 0; i < bill.mPayFlows.size(); i++) {
                    if (!TextUtils.isEmpty(bill.mPayFlows.get(i).vip_no)) {
                        vip_No = bill.mPayFlows.get(i).vip_no;
                        hasVipNo = true;
                        break;
                    }
                }

                if (hasVipNo) {
                    VipInfo vip = DbDao.getVipInfo();
                    if (vip != null && !TextUtils.isEmpty(vip.vip_name)) {
                        vip_No = vip.vip_name;
                        if (!TextUtils.isEmpty(vip.vip_name) && vip.vip_name.length() > 1) {

                            vip_No = vip.vip_name.substring(0, vip.vip_name.length() - 1) + "*";
                        }
                    }
                    if (!TextUtils.isEmpty(vip_No)) {
                        PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.vip), isPrintFullVip ? vip_No : ExtFunc.flatStrCenter2Start(vip_No)));

                        PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.points), mContext.getString(R.string.next_day_count)));
                        PrintOneLine();
                    }
                }
            }
        }


        // Each stored-value card prints card and name, amount paid and remaining balance. One
        // divider follows the whole list.
        if (bill.mSavs != null && bill.mSavs.size() > 0) {
            for (VipAccInfo vipAccInfo : bill.mSavs) {
                String vipName = TextUtils.isEmpty(vipAccInfo.vip_name) ? "" : vipAccInfo.vip_name;
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.save_card), (isPrintFullVip ? vipAccInfo.card_id + vipName : ExtFunc.flatStrCenter2Start(vipAccInfo.card_id) + ExtFunc.flatStrCenter2Start(vipName))));
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.consume), ExtFunc.formatDoubleValueEx(vipAccInfo.amount_pay)));
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.balance), ExtFunc.formatDoubleValueEx(vipAccInfo.amount_remain)));
            }
            PrintOneLine();
        }
    }

    /**
     * all_price1 sums orgi_tot_money over every row. all_price2 sums source_price times sale_qnty
     * only for rows whose source and sale prices are exactly equal as doubles. For example, a row
     * at 5 with 5 source and qty 2 adds 10, while a row sold at 6 with source 8 adds nothing,
     * giving all_price2 10. An empty or null list prints nothing, including the original-price
     * total.
     */
    public void printPromoteLinePrice(AccountQueryResponse bill) {
        if (bill.mSaleFlows != null && bill.mSaleFlows.size() > 0) {
            double all_price1 = 0;//成交金额合计
            double all_price2 = 0;//原价金额合计
            for (int i = 0; i < bill.mSaleFlows.size(); i++) {
                all_price1 = all_price1 + bill.mSaleFlows.get(i).orgi_tot_money;
                if (bill.mSaleFlows.get(i).source_price == bill.mSaleFlows.get(i).sale_price) {
                    all_price2 = all_price2 + (bill.mSaleFlows.get(i).source_price * bill.mSaleFlows.get(i).sale_qnty);
                }
            }

            // The discount line uses orgi_money of the first row only, not a sum over the rows.
            SaleFlow flow = bill.mSaleFlows.get(0);
            // The divider and both lines appear only when at least one of the two amounts is
            // positive, and each line appears only for its own positive amount.
            if (all_price1 > 0 || flow.orgi_money > 0) {

                PrintOneLine();
                if (all_price1 > 0) {
                    PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.all_price1), ExtFunc.formatDoubleValueEx(all_price1)));
                }

                if (flow.orgi_money > 0) {
                    PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.discount), ExtFunc.formatDoubleValueEx(flow.orgi_money)));
                }

            }

            if (mPrintOrgPriceTotal) {
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.all_price2), ExtFunc.formatDoubleValueEx(all_price2)));
            }
        }
    }

    private void printAccountBill_PayInfo(AccountQueryResponse bill) {
        // Only the com.sylalin.sspos package prints the Alipay block. Every other package prints the
        // generic pay-method list below.
        if (mContext.getPackageName().equalsIgnoreCase("com.sylalin.sspos")) {//支付宝 打印支付宝订单号
            // If several ZFB flows exist, the loop keeps the last one.
            PayFlow payFlow = null;
            for (PayFlow payFlow1 : bill.mPayFlows) {
                if (payFlow1.pay_way.equalsIgnoreCase("ZFB")) {
                    payFlow = payFlow1;
                }
            }
            if (payFlow != null) {
                // The payment-method label is picked from bill.scene: the value security_code
                // selects the second label, and anything else, including empty, selects the first.
                String payWay = "扫码支付";
                if (!TextUtils.isEmpty(bill.scene) && bill.scene.equalsIgnoreCase("security_code")) {
                    payWay = "刷脸支付";
                }
                PrintOneLine();
                PrintLeftString("支付宝订单号:" + payFlow.memo);
                PrintLeftString("支付方式:" + payWay);
                PrintLeftString("应付金额:" + ExtFunc.formatDoubleValueEx(payFlow.pay_amount));
                if (bill.aliPromotion > 0) {
                    PrintLeftString("支付宝优惠:" + ExtFunc.formatDoubleValueEx(bill.aliPromotion));
                }
                if (bill.storePromotion > 0) {
                    PrintLeftString("商家优惠:" + ExtFunc.formatDoubleValueEx(bill.storePromotion));
                }
                // The paid amount is the flow amount less both promotions; for example, 50 - 3 - 2
                // prints 45.
                double paidInAmount = payFlow.pay_amount - bill.aliPromotion - bill.storePromotion;
                PrintLeftString("实付金额:" + ExtFunc.formatDoubleValueEx(paidInAmount));
            }
        } else {
            // Column widths come from settings; Integer.parseInt throws on a non-numeric value and
            // ends the whole print call.
            int lenInfo = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_info_len", "18"));
            int lenPayWay = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_payway_len", "20"));
            int[] fieldLens = new int[]{lenInfo, lenPayWay};
            String[] fieldAlign = new String[]{"L", "L"};
            boolean isFirst = true;
            for (int i = 0; i < bill.mPayFlows.size(); i++) {
                PayFlow payFlow = bill.mPayFlows.get(i);
                // CHG flows are left out here because printAccountBill_TotalInfo already prints
                // them as the rounding amount.
                if (payFlow.pay_way.equalsIgnoreCase("CHG")) {
                    continue;
                }

                String payInfo = "";
                // Only the first printed pay line carries the payment label; later lines leave the
                // first column blank so the methods line up under it.
                if (isFirst) {
                    isFirst = false;
                    payInfo = mContext.getString(R.string.pay);
                }
                String pay_name = payFlow.pay_name;
                // A flow whose trimmed sell_way is "D" is labelled with the change resource
                // instead of its pay_name.
                if (payFlow.sell_way.trim().equalsIgnoreCase("D")) {
                    pay_name = mContext.getString(R.string.change);
                }

                String[] fieldVal = new String[]{payInfo, pay_name};
                // With mIsPrintPay on, the widths, alignments and values are rebuilt each loop
                // pass to add the amount column, whose width comes from SelfPos_xp_pay_len
                // (default 10).
                if (mIsPrintPay) {
                    fieldLens = new int[]{lenInfo, lenPayWay, Integer.parseInt(DbDao.getSysParam("SelfPos_xp_pay_len", "10"))};
                    fieldAlign = new String[]{"L", "L", "R"};
                    fieldVal = new String[]{payInfo, pay_name, ExtFunc.formatDoubleValueEx(payFlow.pay_amount)};
                }
                String txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

                PrintLeftString(txt);

                // For these four pay-way codes the flow memo is printed under the payment line as
                // its bill number.
                if (payFlow.pay_way.equalsIgnoreCase("ZFB") || payFlow.pay_way.equalsIgnoreCase("WXZ") || payFlow.pay_way.equalsIgnoreCase("SZF")
                        || payFlow.pay_way.equalsIgnoreCase("SWX")) {
                    PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.bill_no), payFlow.memo));
                }
            }
        }
    }

    /**
     * The rounding amount is the pay_amount of the first CHG flow, or 0 when there is none.
     */
    private void printAccountBill_TotalInfo(AccountQueryResponse bill) {
        double smalChange = 0;
        for (int i = 0; i < bill.mPayFlows.size(); i++) {
            PayFlow payFlow = bill.mPayFlows.get(i);
            if (payFlow.pay_way.equalsIgnoreCase("CHG")) {
                smalChange = bill.mPayFlows.get(i).pay_amount;
                break;
            }
        }
        // mDiscountAmt only chooses the branch. The printed discount is recomputed as round(cost,
        // 2) minus round(pay, 2) and formatted with two decimals, so cost 100.456 and pay 90.1
        // print 10.36.
        if (bill.mDiscountAmt > 0) {


            double discountStr = ExtFunc.round(bill.mCostAmt, 2) - ExtFunc.round(bill.mPayAmt, 2);

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String discountFact = decimalFormat.format(discountStr);

            // When a rounding amount exists, each line holds two label-and-value pairs, so four
            // figures fit in two lines. The discount pairs with the receivable total, and the
            // rounding with the net amount.
            if (smalChange > 0) {
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.discount1) + discountFact, mContext.getString(R.string.receivable) + ExtFunc.formatDoubleValueEx(bill.mCostAmt)));
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.mo_zero) + ExtFunc.formatDoubleValueEx(smalChange), mContext.getString(R.string.net_receipts) + ExtFunc.formatDoubleValueEx(bill.mPayAmt)));
            } else {
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.receivable), ExtFunc.formatDoubleValueEx(bill.mCostAmt)));
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.discount1)+discountFact, mContext.getString(R.string.net_receipts) + ExtFunc.formatDoubleValueEx(bill.mPayAmt)));
            }
        } else {
            // Without a discount, the receivable line is printed only when there is a rounding
            // amount; otherwise just the net amount is shown.
            if (smalChange > 0)//有找零
            {
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.receivable), ExtFunc.formatDoubleValueEx(bill.mCostAmt)));

                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.mo_zero) + ExtFunc.formatDoubleValueEx(smalChange), mContext.getString(R.string.net_receipts) + ExtFunc.formatDoubleValueEx(bill.mPayAmt)));
            } else {
                PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.net_receipts), ExtFunc.formatDoubleValueEx(bill.mPayAmt)));
            }
        }
        // totalCnt counts each row with item_pricetype 1 as one piece and adds other rows'
        // quantities. totalQty adds all quantities, with type-1 rows rounded to printFreshQtyCount
        // decimals. For example, a 1.5 row of type 1 plus a 3-unit row gives count 4 and quantity
        // 4.5.
        double totalCnt = 0;
        double totalQty = 0;
        for (int i = 0; i < bill.mSaleFlows.size(); i++) {
            double r_qty;
            if (bill.mSaleFlows.get(i).item_pricetype == 1) {
                totalCnt = totalCnt + 1;
                r_qty = ExtFunc.round(bill.mSaleFlows.get(i).sale_qnty, printFreshQtyCount);
            } else {
                totalCnt = totalCnt + bill.mSaleFlows.get(i).sale_qnty;
                r_qty = bill.mSaleFlows.get(i).sale_qnty;
            }
            totalQty = totalQty + r_qty;
        }

        PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.toal_num), ExtFunc.formatDoubleValue4(totalCnt)));
        PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.num), ExtFunc.formatDoubleValue4(totalQty)));
    }

    /**
     * The number of flags set picks the layout: none gives the name-only list, one gives two
     * columns, two give three and all three give four. The branches cover all eight combinations.
     */
    private void printAccountBill_GoodInfo(ArrayList<SaleFlow> saleFlows) {
        if (!mIsPrintPrc && !mIsPrintQty && !mIsPrintCnt) {
            printAccountBill_GoodInfo1(saleFlows);
        } else if ((!mIsPrintPrc && !mIsPrintQty && mIsPrintCnt) || (!mIsPrintPrc && mIsPrintQty && !mIsPrintCnt) || (mIsPrintPrc && !mIsPrintQty && !mIsPrintCnt)) {
            printAccountBill_GoodInfo2(saleFlows);
        } else if ((!mIsPrintPrc && mIsPrintQty && mIsPrintCnt) || (mIsPrintPrc && mIsPrintQty && !mIsPrintCnt) || (mIsPrintPrc && !mIsPrintQty && mIsPrintCnt)) {
            printAccountBill_GoodInfo3(saleFlows);
        } else if (mIsPrintPrc && mIsPrintQty && mIsPrintCnt) {
            printAccountBill_GoodInfo4(saleFlows);
        }
    }

    /**
     * Name-only list: a heading row, a divider, then one numbered row per item, starting at 1.
     */
    private void printAccountBill_GoodInfo1(ArrayList<SaleFlow> saleFlows) {
        String name = "";
        int lenItemName = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_item_len", "18"));


        name = getTitleName();

        int[] fieldLens = new int[]{lenItemName};
        String[] fieldAlign = new String[]{"L"};
        String[] fieldVal = new String[]{name};

        String txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

        PrintLeftString(txt);
        PrintOneLine();

        for (int i = 0; i < saleFlows.size(); i++) {
            SaleFlow saleFlow = saleFlows.get(i);
            // Rows with sell_way "C" get the send resource prepended to item_name. This changes
            // the caller's SaleFlow, and the startsWith check stops the prefix from repeating when
            // the same bill prints several copies.
            if (saleFlow.sell_way.equalsIgnoreCase("C")
                    && !saleFlow.item_name.startsWith(mContext.getString(R.string.send))) {
                saleFlow.item_name = String.format(mContext.getString(R.string.send) + "%s", saleFlow.item_name);
            }

            name = String.valueOf(i + 1) + ". " + saleFlow.item_name;
            try {
                // getNameString may already have printed the name and return an empty string; the
                // check then avoids printing a blank line.
                name = getNameString(lenItemName, saleFlow, name);

                if (!TextUtils.isEmpty(name)) {
                    PrintLeftString(name);
                }

                printItemNoAndSourcePrice(saleFlow, lenItemName);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * The heading starts with the name label, adds a unit label when units print, and adds one
     * code label. The code label follows mIsPrintNo, matching the code chosen in getNameString.
     */
    private String getTitleName() {
        String name;
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("品名");
        if (mIsPrintItemUnit) {
            nameBuilder.append("/单位");
        }
        if (mIsPrintItemNo) {
            if (mIsPrintNo) {
                nameBuilder.append("/货号");
            } else {
                nameBuilder.append("/自编码");
            }
        }
        name = nameBuilder.toString();
        return name;
    }

    /**
     * Exactly one of the three flags is set on this path, so one of the if blocks below sets both
     * the heading and the width of the single value column. The defaults (width 10, subtotal
     * heading) are replaced in every case.
     */
    private void printAccountBill_GoodInfo2(ArrayList<SaleFlow> saleFlows) {
        String name = "";
        int lenItemName = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_item_len", "18"));
        int lenPrc = 10;
        name = getTitleName();
        String[] fieldName = new String[]{name, mContext.getString(R.string.subtotal)};
        if (mIsPrintPrc) {
            lenPrc = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_prc_len", "10"));
            fieldName = new String[]{name, mContext.getString(R.string.sale_price)};
        }
        if (mIsPrintQty) {
            lenPrc = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_qty_len", "10"));

            fieldName = new String[]{name, mContext.getString(R.string.num1)};
        }
        if (mIsPrintCnt) {
            lenPrc = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_cnt_len", "10"));
            fieldName = new String[]{name, mContext.getString(R.string.subtotal)};
        }

        int[] fieldLens = new int[]{lenItemName, lenPrc};
        String[] fieldAlign = new String[]{"L", "R"};
        String[] fieldVal = fieldName;

        String txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

        PrintLeftString(txt);
        PrintOneLine();

        for (int i = 0; i < saleFlows.size(); i++) {
            SaleFlow saleFlow = saleFlows.get(i);
            if (saleFlow.sell_way.equalsIgnoreCase("C")
                    && !saleFlow.item_name.startsWith(mContext.getString(R.string.send))) {
                saleFlow.item_name = String.format(mContext.getString(R.string.send) + "%s", saleFlow.item_name);
            }

            name = String.valueOf(i + 1) + ". " + saleFlow.item_name;
            String val_2 = "";
            // For type-1 rows the price becomes "--" when mIsDisQtyPrice is on.
            if (mIsPrintPrc) {
                val_2 = ExtFunc.formatDoubleValue(saleFlow.sale_price);
                if (mIsDisQtyPrice && saleFlow.item_pricetype == 1) {
                    val_2 = "--";
                }
            }
            // Quantities normally print with four decimals, but type-1 rows are rounded and shown
            // with printFreshQtyCount decimals. mIsDisQtyPrice then replaces either with "--".
            if (mIsPrintQty) {
                val_2 = ExtFunc.formatDoubleValue4(saleFlow.sale_qnty);
                if (saleFlow.item_pricetype == 1) {
                    val_2 = ExtFunc.formatDoubleValueN(ExtFunc.round(saleFlow.sale_qnty, printFreshQtyCount), printFreshQtyCount);
                }
                if (mIsDisQtyPrice && saleFlow.item_pricetype == 1) {
                    val_2 = "--";
                }
            }
            if (mIsPrintCnt) {
                val_2 = ExtFunc.formatDoubleValueEx(saleFlow.sale_money);
            }
            try {
                // In the mode where getNameString prints the name on its own line, the returned
                // name is empty and this row carries only the value column.
                name = getNameString(lenItemName, saleFlow, name);

                fieldVal = new String[]{name, val_2};

                txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

                PrintLeftString(txt);

                printItemNoAndSourcePrice(saleFlow, lenItemName);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kitchen-order list: trimmed name and quantity only, with no row numbers, units, codes or
     * name truncation. It also adds the send prefix to "C" rows, just as the receipt layouts do.
     */
    private void printAccountBill_GoodInfo2_cd(AccountQueryResponse bill) {
        String name = "";
        int lenItemName = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_item_len", "18"));
        int lenQty = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_qty_len", "10"));
        name = mContext.getString(R.string.name);
        String[] fieldName = new String[]{name, mContext.getString(R.string.num1)};

        int[] fieldLens = new int[]{lenItemName, lenQty};
        String[] fieldAlign = new String[]{"L", "R"};
        String[] fieldVal = fieldName;

        String txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

        PrintLeftString(txt);
        PrintOneLine();

        for (int i = 0; i < bill.mSaleFlows.size(); i++) {
            SaleFlow saleFlow = bill.mSaleFlows.get(i);
            if (saleFlow.sell_way.equalsIgnoreCase("C")
                    && !saleFlow.item_name.startsWith(mContext.getString(R.string.send))) {
                saleFlow.item_name = String.format(mContext.getString(R.string.send) + "%s", saleFlow.item_name);
            }
            name = saleFlow.item_name.trim();
            // Type-1 quantities are rounded to printFreshQtyCount decimals; other rows use four.
            // mIsDisQtyPrice is not applied here, so kitchen slips always show numbers.
            String val_2 = ExtFunc.formatDoubleValue4(saleFlow.sale_qnty);
            if (saleFlow.item_pricetype == 1) {
                val_2 = ExtFunc.formatDoubleValueN(ExtFunc.round(saleFlow.sale_qnty, printFreshQtyCount), printFreshQtyCount);
            }
            fieldVal = new String[]{name, val_2};
            txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

            PrintLeftString(txt);
        }
    }

    /**
     * Exactly two flags are set on this path, so only one of the three if blocks below matches and
     * fixes the two value columns.
     */
    private void printAccountBill_GoodInfo3(ArrayList<SaleFlow> saleFlows) {
        String name = "";
        int lenItemName = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_item_len", "18"));
        int lenPrc1 = 10, lenPrc2 = 10;
        name = getTitleName();
        String[] fieldName = new String[]{name, mContext.getString(R.string.num1), mContext.getString(R.string.subtotal)};
        if (mIsPrintPrc && mIsPrintQty) {
            lenPrc1 = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_prc_len", "10"));
            lenPrc2 = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_qty_len", "10"));
            fieldName = new String[]{name, mContext.getString(R.string.sale_price), mContext.getString(R.string.num1)};
        }
        if (mIsPrintQty && mIsPrintCnt) {
            lenPrc1 = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_qty_len", "10"));
            lenPrc2 = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_cnt_len", "10"));
            fieldName = new String[]{name, mContext.getString(R.string.num1), mContext.getString(R.string.subtotal)};
        }
        if (mIsPrintPrc && mIsPrintCnt) {
            lenPrc1 = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_prc_len", "10"));
            lenPrc2 = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_cnt_len", "10"));
            fieldName = new String[]{name, mContext.getString(R.string.sale_price), mContext.getString(R.string.subtotal)};
        }

        int[] fieldLens = new int[]{lenItemName, lenPrc1, lenPrc2};
        String[] fieldAlign = new String[]{"L", "R", "R"};
        String[] fieldVal = fieldName;

        String txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

        PrintLeftString(txt);
        PrintOneLine();

        for (int i = 0; i < saleFlows.size(); i++) {
            SaleFlow saleFlow = saleFlows.get(i);
            if (saleFlow.sell_way.equalsIgnoreCase("C")
                    && !saleFlow.item_name.startsWith(mContext.getString(R.string.send))) {
                saleFlow.item_name = String.format(mContext.getString(R.string.send) + "%s", saleFlow.item_name);
            }

            name = String.valueOf(i + 1) + ". " + saleFlow.item_name;
            String val_2 = "";
            String val_3 = "";
            // For the price-and-quantity pair, mIsDisQtyPrice on a type-1 row blanks both cells
            // with "--".
            if (mIsPrintPrc && mIsPrintQty) {
                val_2 = ExtFunc.formatDoubleValue(saleFlow.sale_price);
                val_3 = ExtFunc.formatDoubleValue4(saleFlow.sale_qnty);
                if (saleFlow.item_pricetype == 1) {
                    val_3 = ExtFunc.formatDoubleValueN(ExtFunc.round(saleFlow.sale_qnty, printFreshQtyCount), printFreshQtyCount);
                }
                if (mIsDisQtyPrice && saleFlow.item_pricetype == 1) {
                    val_2 = "--";
                    val_3 = "--";
                }

            }
            // For the quantity-and-subtotal pair, only the quantity can become "--"; the subtotal
            // is always shown.
            if (mIsPrintQty && mIsPrintCnt) {
                val_2 = ExtFunc.formatDoubleValue4(saleFlow.sale_qnty);
                if (saleFlow.item_pricetype == 1) {
                    val_2 = ExtFunc.formatDoubleValueN(ExtFunc.round(saleFlow.sale_qnty, printFreshQtyCount), printFreshQtyCount);
                }
                if (mIsDisQtyPrice && saleFlow.item_pricetype == 1) {
                    val_2 = "--";
                }
                val_3 = ExtFunc.formatDoubleValueEx(saleFlow.sale_money);
            }
            // For the price-and-subtotal pair, only the price can become "--".
            if (mIsPrintPrc && mIsPrintCnt) {
                val_2 = ExtFunc.formatDoubleValue(saleFlow.sale_price);
                if (mIsDisQtyPrice && saleFlow.item_pricetype == 1) {
                    val_2 = "--";
                }
                val_3 = ExtFunc.formatDoubleValueEx(saleFlow.sale_money);
            }
            try {
                name = getNameString(lenItemName, saleFlow, name);

                fieldVal = new String[]{name, val_2, val_3};

                txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

                PrintLeftString(txt);

                printItemNoAndSourcePrice(saleFlow, lenItemName);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * All four columns print; widths come from three settings, each defaulting to 10. The name
     * width defaults to 18.
     */
    private void printAccountBill_GoodInfo4(ArrayList<SaleFlow> saleFlows) {
        String name;
        int lenItemName = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_item_len", "18"));
        int lenPrc1 = 10, lenQty = 10, lenCnt = 10;
        lenPrc1 = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_prc_len", "10"));
        lenQty = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_qty_len", "10"));
        lenCnt = Integer.parseInt(DbDao.getSysParam("SelfPos_xp_cnt_len", "10"));

        String[] fieldAlign = new String[]{"L", "R", "R", "R"};
        int[] fieldLens = new int[]{lenItemName, lenPrc1, lenQty, lenCnt};

        name = getTitleName();
        String[] fieldName = new String[]{name, mContext.getString(R.string.sale_price), mContext.getString(R.string.num1), mContext.getString(R.string.subtotal)};

        String[] fieldVal = fieldName;

        String txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

        PrintLeftString(txt);
        PrintOneLine();

        for (int i = 0; i < saleFlows.size(); i++) {
            SaleFlow saleFlow = saleFlows.get(i);
            if (saleFlow.sell_way.equalsIgnoreCase("C")
                    && !saleFlow.item_name.startsWith(mContext.getString(R.string.send))) {
                saleFlow.item_name = String.format(mContext.getString(R.string.send) + "%s", saleFlow.item_name);
            }

            name = String.valueOf(i + 1) + ". " + saleFlow.item_name;
            String val_1 = ExtFunc.formatDoubleValue(saleFlow.sale_price);
            String val_2 = ExtFunc.formatDoubleValue4(saleFlow.sale_qnty);
            if (saleFlow.item_pricetype == 1) {
                val_2 = ExtFunc.formatDoubleValueN(ExtFunc.round(saleFlow.sale_qnty, printFreshQtyCount), printFreshQtyCount);
            }

            String val_3 = ExtFunc.formatDoubleValueEx(saleFlow.sale_money);

            // Price and quantity of type-1 rows become "--" under mIsDisQtyPrice, while the
            // subtotal stays numeric.
            if (mIsDisQtyPrice && saleFlow.item_pricetype == 1) {
                val_1 = "--";
                val_2 = "--";
            }
            try {
                name = getNameString(lenItemName, saleFlow, name);
                fieldVal = new String[]{name, val_1, val_2, val_3};

                txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);

                PrintLeftString(txt);

                printItemNoAndSourcePrice(saleFlow, lenItemName);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Appends the trimmed unit when units print. Under ExtFunc.isPrintHhAndPm the full name, with
     * the item code when codes print, goes out on its own line, and "" is returned so the caller's
     * name column is blank. Otherwise a name longer than lenItemName bytes in encodingType is cut
     * to lenItemName/2 characters; lenItemName 18 keeps 9 characters. The code is the scale code
     * for fresh rows, else item_no when mIsPrintNo, else item_subno falling back to item_no.
     */
    private String getNameString(int lenItemName, SaleFlow saleFlow, String name) throws UnsupportedEncodingException {
        if (mIsPrintItemUnit && !TextUtils.isEmpty(saleFlow.unit_no) && !TextUtils.isEmpty(saleFlow.unit_no.trim())) {
            name = String.format("%s/%s", name, saleFlow.unit_no.trim());
        }


        if (ExtFunc.isPrintHhAndPm()) {
            if (mIsPrintItemNo) {
                String itemNO = "";
                if (isFreshFlow(saleFlow)) {

                    itemNO = saleFlow.item_no_Fresh;
                } else if (mIsPrintNo) {

                    itemNO = saleFlow.item_no;
                } else {
                    if (TextUtils.isEmpty(saleFlow.item_subno)) {

                        itemNO = saleFlow.item_no;
                    } else {

                        itemNO = saleFlow.item_subno;
                    }
                }
                PrintLeftString(name + "/" + itemNO);
            } else {
                PrintLeftString(name);
            }

            name = "";
        } else {
            // Halving the byte width as a character count keeps names of two-byte characters
            // inside the column.
            if (name.getBytes(encodingType).length > lenItemName) {

                name = name.substring(0, (int) Math.floor(lenItemName / 2));

            }
        }
        return name;
    }

    /**
     * 源价
     *
     * @param saleFlow    销售流水
     * @param lenItemName 正常打印时，左侧商品名称的长度
     */
    private void printItemNoAndSourcePrice(SaleFlow saleFlow, int lenItemName) {
        // With N = mIsPrintItemNo, O = mIsPrintOrgPrc and H = isPrintHhAndPm: N without O or H
        // prints only the code line (the else branch). N with O prints code and source price on
        // one row, with the code left empty under H because getNameString already printed it. O
        // without N prints the source price alone when it differs. N with H but without O, and
        // neither N nor O, print nothing here.
        if (!mIsPrintItemNo || ExtFunc.isPrintHhAndPm() || mIsPrintOrgPrc) {
            if (mIsPrintItemNo || !mIsPrintOrgPrc) {
                if (mIsPrintItemNo && mIsPrintOrgPrc) {
                    String itemNO = "";
                    if (!ExtFunc.isPrintHhAndPm()) {
                        if (isFreshFlow(saleFlow)) {
                            itemNO = saleFlow.item_no_Fresh;
                        } else if (mIsPrintNo) {
                            itemNO = saleFlow.item_no;
                        } else {
                            if (!TextUtils.isEmpty(saleFlow.item_subno)) {
                                itemNO = saleFlow.item_subno;
                            } else {
                                itemNO = saleFlow.item_no;
                            }
                        }
                    }

                    String sourcePrice = "";
                    // The source price shows only when it differs from the sale price, compared
                    // exactly as doubles.
                    if (saleFlow.sale_price != saleFlow.source_price) {
                        sourcePrice = mContext.getString(R.string.source_price) + saleFlow.source_price;
                    }
                    if (TextUtils.isEmpty(itemNO)) {
                        if (!TextUtils.isEmpty(sourcePrice)) {
                            PrintLeftString(sourcePrice);
                        }

                    } else {
                        String[] fieldVal = new String[]{itemNO, sourcePrice};
                        String[] alignment = new String[]{"L", "R"};
                        // The code takes the name column width and the source price fills the rest
                        // of the line, right-aligned.
                        int[] fieldLen = new int[]{lenItemName, bytesOfLine - lenItemName};
                        String txt = makeListItemGeneral(fieldVal, alignment, fieldLen);
                        PrintLeftString(txt);
                    }
                }
            } else if (saleFlow.sale_price != saleFlow.source_price) {
                PrintLeftString(mContext.getString(R.string.source_price) + saleFlow.source_price);
            }
        } else {
            if (isFreshFlow(saleFlow)) {
                PrintLeftString(saleFlow.item_no_Fresh);
            } else if (mIsPrintNo) {
                PrintLeftString(saleFlow.item_no);
            } else {
                if (!TextUtils.isEmpty(saleFlow.item_subno)) {
                    PrintLeftString(saleFlow.item_subno);
                } else {
                    PrintLeftString(saleFlow.item_no);
                }
            }
        }
    }

    /**
     * 是否扫描称重码
     *
     * @param saleFlow 销售流水
     */
    private boolean isFreshFlow(SaleFlow saleFlow) {
        // A row counts as scanned from a scale code when item_no_Fresh is non-empty,
        // item_pricetype is not 0, and the trimmed code is 13 or 18 characters long.
        return !TextUtils.isEmpty(saleFlow.item_no_Fresh) && saleFlow.item_pricetype != 0 && (saleFlow.item_no_Fresh.trim().length() == 13 || saleFlow.item_no_Fresh.trim().length() == 18);
    }

    /**
     * Used for first prints. mPayNo is taken unless empty or the literal text "null", else the
     * first pay flow's flow_no; flowno_rand falls back the same way. The random number is printed
     * instead when that setting is on and it is non-empty. The first pay flow is read
     * unconditionally for the trading time, so mPayFlows must hold at least one entry.
     */
    private void printAccountBill_Header(AccountQueryResponse bill) {
        if (!Build.MODEL.equals("FounPad")) {
            setPrint2Y();
        }
        headerPrinter();


        String strBilNo = "";
        String flowNo;
        if (!TextUtils.isEmpty(bill.mPayNo) && !TextUtils.equals("null", bill.mPayNo)) {
            flowNo = bill.mPayNo;
        } else {
            flowNo = bill.mPayFlows.get(0).flow_no;
        }

        String flowno_rand;
        if (!TextUtils.isEmpty(bill.flowno_rand) && !TextUtils.equals("null", bill.flowno_rand)) {
            flowno_rand = bill.flowno_rand;
        } else {
            flowno_rand = bill.mPayFlows.get(0).flowno_rand;
        }
        if(GCFunc.isRandomBillNo()&&!TextUtils.isEmpty(flowno_rand)){
            strBilNo = flowno_rand;
        }else{
            strBilNo = flowNo;
        }

        if(!isNotPrintFlowNo){
            PrintLeftString(mContext.getString(R.string.billno) + strBilNo);
        }
        PrintLeftString(mContext.getString(R.string.trading_time) + bill.mPayFlows.get(0).oper_date);
        PrintLeftString(mContext.getString(R.string.print_time) + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));

        try{

            // A blank or "9999" salesman is left off. The catch keeps a null sale_man from
            // stopping the receipt.
            if (!TextUtils.isEmpty(bill.mPayFlows.get(0).sale_man.trim()) && !bill.mPayFlows.get(0).sale_man.equalsIgnoreCase("9999")) {
                PrintLeftString(mContext.getString(R.string.sale_man, bill.mPayFlows.get(0).sale_man));
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * PrnHead1 is printed as the title in whatever mode the caller set (setPrint2Y on most
     * models), then setPrint1Y applies to the rest. The second header line falls back from
     * PrnHead2 to printBranchName and is skipped when both are empty.
     */
    private void headerPrinter() {
        String strVal = DbDao.getSysParam("PrnHead1");
        if (!TextUtils.isEmpty(strVal)) {
            PrintTitle(strVal);
        }
        setPrint1Y();
        strVal = DbDao.getSysParam("PrnHead2");
        if (TextUtils.isEmpty(strVal)) {
            strVal = DbDao.getSysParam("printBranchName");
        }
        if (!TextUtils.isEmpty(strVal)) {
            String txt = makeAlignCenter(strVal);
            SendLineText(txt);
        }
    }

    /**
     * Reprint header: same bill-number choice as the first-print header, plus a centered reprint
     * line. The bill number is always printed here, whatever isNotPrintFlowNo says.
     */
    private void printAccountBill_Header(AccountQueryResponse bill, boolean isReplay) {
        if (!Build.MODEL.equals("FounPad")) {
            setPrint2Y();
        }

        headerPrinter();
        if (isReplay) {
            String txt = makeAlignCenter(mContext.getString(R.string.print_again));
            SendLineText(txt);
        }

        String flowNo;
        if (!TextUtils.isEmpty(bill.mPayNo) && !TextUtils.equals("null", bill.mPayNo)) {
            flowNo = bill.mPayNo;
        } else {
            flowNo = bill.mPayFlows.get(0).flow_no;
        }

        String flowno_rand;
        if (!TextUtils.isEmpty(bill.flowno_rand) && !TextUtils.equals("null", bill.flowno_rand)) {
            flowno_rand = bill.flowno_rand;
        } else {
            flowno_rand = bill.mPayFlows.get(0).flowno_rand;
        }
        String strBilNo;
        if(GCFunc.isRandomBillNo()&&!TextUtils.isEmpty(flowno_rand)){
            strBilNo = flowno_rand;
        }else{
            strBilNo = flowNo;
        }

        PrintLeftString(mContext.getString(R.string.billno) + strBilNo);
        PrintLeftString(mContext.getString(R.string.trading_time) + bill.mPayFlows.get(0).oper_date);
        PrintLeftString(mContext.getString(R.string.print_time) + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));

        try{

            if (!TextUtils.isEmpty(bill.mPayFlows.get(0).sale_man.trim()) && !bill.mPayFlows.get(0).sale_man.equalsIgnoreCase("9999")) {
                PrintLeftString(mContext.getString(R.string.sale_man, bill.mPayFlows.get(0).sale_man));
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints one verification slip: header, bill number and print time, the item list in the
     * configured layout, and a total of sale_money over the rows. The random bill number is read
     * from the first sale flow, so the list must hold at least one row. When no PrnFooter line is
     * set, a verification text replaces the thanks line.
     */
    public void printVerifyBill(String flow_no, ArrayList<SaleFlow> saleFlows) {

        InitPrinter();

        if(!Build.MODEL.equals("FounPad")){
            setPrint2Y();
        }

        printHeadLogo();

        //单头
        headerPrinter();

        String strBilNo = "";
        if(GCFunc.isRandomBillNo()&&!TextUtils.isEmpty(saleFlows.get(0).flowno_rand)){
            strBilNo = saleFlows.get(0).flowno_rand;
        }else{
            strBilNo = flow_no;
        }

        PrintLeftString(mContext.getString(R.string.billno) + strBilNo);
        PrintLeftString(mContext.getString(R.string.print_time) + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));

        PrintOneLine();

        //单身
        printAccountBill_GoodInfo(saleFlows);

        PrintOneLine();

        //合计
        double totalMoney = 0;
        if (saleFlows != null && saleFlows.size() > 0) {
            for (int i = 0; i < saleFlows.size(); i++) {
                SaleFlow saleFlow = saleFlows.get(i);
                totalMoney += saleFlows.get(i).sale_money;
            }
        }
        PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.total), ExtFunc.formatDoubleValueEx(totalMoney)));


        //页脚
        boolean isPrintFooter = false;
        for (int i = 1; i <= 6; i++) {
            String strTmp = DbDao.getSysParam("PrnFooter" + i);


            if (!TextUtils.isEmpty(strTmp)) {
                String txt = makeAlignCenter(strTmp);
                SendLineText(txt);
                isPrintFooter = true;
            }

        }
        if(!isPrintFooter){
            String txt = makeAlignCenter(mContext.getString(R.string.hx_print));
            SendLineText(txt);
        }

        printFootLogo();
        for (int i = 0; i < 3; i++) {
            PrintLeftString("\n");
        }

        PrintCut();
    }



    /**
     * The bill type is tested at run time. A RechargeRequest prints flow_no, as_vipNo, amount as
     * the recharge amount and real_amount as the paid amount. A SavPayForSxposflagRequest prints
     * as_flow_No, as_vipNo, pay_amount as the recharge amount and rechargeAmount as the paid
     * amount. Any other type prints only the discount and the print time. Footer lines print when
     * set, with no thanks fallback.
     */
    public <T> void printRechargeBill(T bill,double discountMoney) {

        InitPrinter();

        if(!Build.MODEL.equals("FounPad")){
            setPrint2Y();
        }

        printHeadLogo();

        PrintTitle(mContext.getString(R.string.vip_rechange_bill));

        headerPrinter();

        // Only these two request types print their details; any other bill prints just the
        // discount and the print time.
        if (bill instanceof RechargeRequest){
            PrintLeftString(mContext.getString(R.string.billno)+((RechargeRequest) bill).flow_no);
            PrintLeftString(mContext.getString(R.string.vip_no)+((RechargeRequest) bill).as_vipNo);
            PrintLeftString( mContext.getString(R.string.rechange_money)+ExtFunc.formatDoubleValueEx(((RechargeRequest) bill).amount));
            PrintLeftString( mContext.getString(R.string.pay_money)+ExtFunc.formatDoubleValueEx(((RechargeRequest) bill).real_amount));

        }else if(bill instanceof SavPayForSxposflagRequest){
            PrintLeftString(mContext.getString(R.string.billno)+((SavPayForSxposflagRequest) bill).as_flow_No);
            PrintLeftString(mContext.getString(R.string.vip_no)+((SavPayForSxposflagRequest) bill).as_vipNo);
            PrintLeftString(mContext.getString(R.string.rechange_money)+ExtFunc.formatDoubleValueEx(((SavPayForSxposflagRequest) bill).pay_amount));
            PrintLeftString(mContext.getString(R.string.pay_money)+ExtFunc.formatDoubleValueEx(((SavPayForSxposflagRequest) bill).rechargeAmount));
        }

        PrintLeftString(mContext.getString(R.string.discount_money)+ExtFunc.formatDoubleValueEx(discountMoney));
        PrintLeftString(mContext.getString(R.string.print_time) + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));

        for (int i = 1; i <= 6; i++) {
            String strTmp = DbDao.getSysParam("PrnFooter" + i);
            if (!TextUtils.isEmpty(strTmp)) {
                String txt = makeAlignCenter(strTmp);
                SendLineText(txt);
            }
        }

        printFootLogo();
        for (int i = 0; i < 3; i++) {
            PrintLeftString("\n");
        }

        PrintCut();
    }
    /**
     * Prints a sample slip with fixed values, two barcodes and the given bitmap. The heading
     * columns take 40, 20 and 15 percent of bytesOfLine, rounded up, and the last gets the
     * remainder. With 48 bytes that gives 20, 10, 8 and 10.
     */
    public void test(Bitmap bp) {

        InitPrinter();

        printHeadLogo();

        setPrint2Y();

        PrintTitle(mContext.getString(R.string.vip_rechange_bill));

        headerPrinter();

        int lenCol1=(int)Math.ceil( bytesOfLine *0.4);
        int lenCol2=(int)Math.ceil( bytesOfLine *0.2);
        int lenCol3=(int)Math.ceil( bytesOfLine *0.15);
        int lenCol4=bytesOfLine-lenCol1-lenCol2-lenCol3;
        String[] fieldName = new String[]{mContext.getString(R.string.name),mContext.getString(R.string.sale_price),mContext.getString(R.string.num1), mContext.getString(R.string.subtotal)};
        int[] fieldLens = new int[]{lenCol1,lenCol2,lenCol3,lenCol4};
        String[] fieldAlign = new String[]{"L", "R", "R", "R","R"};
        String[] fieldVal = fieldName;
        String txt = makeListItemGeneral(fieldVal, fieldAlign, fieldLens);
        PrintLeftString(txt);
        PrintOneLine();

        PrintLeftString(mContext.getString(R.string.billno)+"111111111111111");
        PrintLeftString(mContext.getString(R.string.vip_no)+"123456789");
        PrintLeftString( mContext.getString(R.string.rechange_money)+100);
        PrintLeftString( mContext.getString(R.string.pay_money)+100);
        PrintOneLine();
        PrintLeftString(  mContext.getString(R.string.discount_money)+10);
        PrintLeftString( mContext.getString(R.string.print_time) + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));

        PrintOneLine();
        String txt1 = makeAlignCenter(mContext.getString(R.string.thanks));
        SendLineText(txt1);

        PrintBarCode("123456789");
        PrintBarCode("123456789012345");
        PrintOneLine();
        printFootLogo();
        printQrCode(bp);

        for (int i = 0; i < 3; i++) {
            PrintLeftString("\n");
        }

        PrintCut();
    }

    /**
     * Prints a title and a barcode of strCode between the two logos, and sends no trailing blank
     * lines or cut.
     */
    public void test1(String strCode){
        InitPrinter();

        printHeadLogo();

        PrintTitle("测试打印");

        PrintBarCode(strCode);
        printFootLogo();
    }

    /**
     * Prints one kitchen order with a title that depends on isRepeat. It has no shop header, no
     * prices and no payments, only bill number, times, names with quantities and a quantity total.
     * The total adds raw sale_qnty values, while the rows round type-1 quantities. Like the
     * receipt header, it needs at least one pay flow.
     */
    public void printAccountBillCd(AccountQueryResponse bill,boolean isRepeat) {

        InitPrinter();

        if(!Build.MODEL.equals("FounPad")){
            setPrint2Y();
        }

        if(isRepeat){
            PrintTitle(mContext.getString(R.string.Kitchen_order_again));
        }else{

            PrintTitle(mContext.getString(R.string.Kitchen_order));
        }

        setPrint1Y();



        String strBilNo = "";
        String flowNo;
        if (!TextUtils.isEmpty(bill.mPayNo) && !TextUtils.equals("null", bill.mPayNo)) {
            flowNo = bill.mPayNo;
        } else {
            flowNo = bill.mPayFlows.get(0).flow_no;
        }
        String flowno_rand;
        if (!TextUtils.isEmpty(bill.flowno_rand) && !TextUtils.equals("null", bill.flowno_rand)) {
            flowno_rand = bill.flowno_rand;
        } else {
            flowno_rand = bill.mPayFlows.get(0).flowno_rand;
        }
        if(GCFunc.isRandomBillNo()&&!TextUtils.isEmpty(flowno_rand)){
            strBilNo = flowno_rand;
        }else{
            strBilNo = flowNo;
        }

        PrintLeftString(mContext.getString(R.string.billno) + strBilNo);
        PrintLeftString(mContext.getString(R.string.trading_time) + bill.mPayFlows.get(0).oper_date);
        PrintLeftString(mContext.getString(R.string.print_time) + ExtFunc.getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss"));

        PrintOneLine();

        printAccountBill_GoodInfo2_cd(bill);

        PrintOneLine();

        double totalQty = 0;
        for (int i = 0; i < bill.mSaleFlows.size(); i++) {
            SaleFlow saleFlow = bill.mSaleFlows.get(i);
            totalQty = totalQty + bill.mSaleFlows.get(i).sale_qnty;
        }


        PrintLeftString(makeAlignSideLeft(mContext.getString(R.string.total), ExtFunc.formatDoubleValue4(totalQty)));
        PrintOneLine();

        for (int i = 0; i < 3; i++) {
            PrintLeftString("\n");
        }

        PrintCut();
    }
}
