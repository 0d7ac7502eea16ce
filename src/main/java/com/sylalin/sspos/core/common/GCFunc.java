/*
 * Wraps the app's stored system parameters as named static getters and setters. Almost every
 * method reads one or more keys through DbDao.getSysParam, passing a default for when the key is
 * unset. It then compares the text with a flag value or a product-version code, or parses it to a
 * number; setters write back through DbDao.setSysParam. The class keeps no state of its own, so
 * each call goes back to DbDao. Many switches combine a flag key with a productVersion check, and
 * the productVersion default differs per method, so an unset version enables some features and
 * disables others. A few helpers derive a branch prefix, a device serial, a service host or random
 * numbers.
 */
package com.sylalin.sspos.core.common;

import android.os.Build;
import android.text.TextUtils;

import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.util.ExtFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GCFunc {

    /**
     * Maps the stored productVersion code to a display name; an unset version (default "") or any
     * code without a case, such as "3", returns the empty string.
     */
    public static String getProductName() {
        String result = "";
        String productVersion = DbDao.getSysParam("productVersion", "");
        switch (productVersion) {
            case "1":
                result = "专卖9";
                break;
            case "2":
                result = "eShop商业V4";
                break;
            case "4":
                result += "烘焙V9";
                break;
            case "5":
                result += "商锐9.7";
                break;
            case "6":
                result += "商鼎V7";
                break;
            case "7":
                result += "商云V8";
                break;
            case "8":
                result += "eShop美丽管家5.5";
                break;
            case "9":
                result += "eShop商业5";
                break;
            case "10":
                result += "孕婴童V3";
                break;
            case "11":
                result += "秤心管家V3";
                break;
            case "12":
                result += "便利店V8";
                break;
            case "13":
                result += "专卖10";
                break;
            case "14":
                result += "eShop小象5";
                break;
            case "15":
                result += "e店通10";
                break;
            case "16":
                result += "商慧7";
                break;
            case "17":
                result += "商云X";
                break;
            case "18":
                result += "考拉母婴";
                break;
            case "19":
                result += "爱贝母婴7";
                break;
            case "20":
                result += "商旗10";
                break;
            case "21":
                result += "eShop小牛6";
                break;
            case "23":
                result += "商云11";
                break;
            case "24":
                result += "商慧|盈通11";
                break;
            case "73":
                result += "商云|智选";
                break;
        }
        return result;
    }

    // 是否是手机自助系统
    public static boolean isSelectSale() {
        // Matches the value "4" of the same SelfPosType key that selfPosType reads; there "4"
        // falls through to SELF_CHECKOUT, so both calls can apply at once.
        return DbDao.getSysParam("SelfPosType", "").equalsIgnoreCase("4");
    }

    // 是否是扫码购
    public static boolean isSelectScanSale() {
        // Same key as isSelectSale, but tests for "5", so at most one of the two is true for any
        // stored value.
        return DbDao.getSysParam("SelfPosType", "").equalsIgnoreCase("5");
    }

    // 是否是手机自助系统,并且绑定称台打印机
    public static boolean isSelectSalePrintCd() {
        // All three conditions must hold: mode "4", plus both a printer address and a port; if
        // either is blank, this returns false even in mode "4".
        return DbDao.getSysParam("SelfPosType", "").equalsIgnoreCase("4")
                && !TextUtils.isEmpty(DbDao.getSysParam("CdPrinterAddress", ""))
                && !TextUtils.isEmpty(DbDao.getSysParam("CdPrinterPort", ""));
    }

    /**
     * "2" gives LOGOUT_VERIFY and "3" gives SCREEN_MARKETING; anything else, including unset, "4"
     * or "5", gives SELF_CHECKOUT. The key is read again for the second test.
     */
    public static SelfPosType selfPosType() {
        if (DbDao.getSysParam("SelfPosType", "").equalsIgnoreCase("2")) {
            return SelfPosType.LOGOUT_VERIFY;
        } else if (DbDao.getSysParam("SelfPosType", "").equalsIgnoreCase("3")) {
            return SelfPosType.SCREEN_MARKETING;
        } else {
            return SelfPosType.SELF_CHECKOUT;
        }
    }

    // 是否是大屏营销模式
    public static boolean isScreenMarketingMode() {
        // True as soon as any of the seven module checks passes, evaluated left to right with
        // short-circuit. Each module's flag defaults to "Y", so an unset flag with a non-empty
        // main title still turns this mode on.
        return isJfHq()
                || isVipLq()
                || isZc()
                || isXp()
                || isIp()
                || isVc()
                || isJf();
    }

    /**
     * Takes the version from the caller instead of reading storage; a null argument throws
     * NullPointerException, because equalsIgnoreCase is called on it.
     */
    public static boolean isSupportScreenMarketing(String productVersion){
        return  productVersion.equalsIgnoreCase("5")
                || productVersion.equalsIgnoreCase("16")
                || productVersion.equalsIgnoreCase("17")
                || productVersion.equalsIgnoreCase("23")
                || productVersion.equalsIgnoreCase("20")
                || productVersion.equalsIgnoreCase("24")
                || productVersion.equalsIgnoreCase("13")
                || productVersion.equalsIgnoreCase("15")
                || productVersion.equalsIgnoreCase("19")
                || productVersion.equalsIgnoreCase("10")
                || productVersion.equalsIgnoreCase("11")
                || productVersion.equalsIgnoreCase("9")
                || productVersion.equalsIgnoreCase("21")
                || productVersion.equalsIgnoreCase("14")
                || productVersion.equalsIgnoreCase("22")
                || productVersion.equalsIgnoreCase("18");
    }

    // 是否员工卡支付
    public static boolean isStaffCardPay(String productVersion) {
        // Only code "14" qualifies; a null argument throws NullPointerException.
        return productVersion.equalsIgnoreCase("14");
    }

    public static boolean isOpenSelfPosForRelaItem() {
        // "Y" in any case enables it; unset reads as "N".
        return DbDao.getSysParam("SelfPosForRelaItem", "N").equalsIgnoreCase("Y");
    }

    public static boolean isOpenSelfPosReturnGoods() {
        return DbDao.getSysParam("SelfPosReturnGoods", "N").equalsIgnoreCase("Y");
    }

    // 是否绑定手机号
    public static boolean isBindingPhoneNumber() {
        return DbDao.getSysParam("SelfPosReturnGoods", "N").equalsIgnoreCase("Y");
    }

    // 刷脸方式【0:无 1:支付宝 2:微信 3:支付宝和微信】

    public interface FaceType {
        int NONE = 0;
        int ALI = 1;
        int WX = 2;
        int ALI_WX = 3;
    }

    public static int getFaceType() {
        // An unset key reads as "0", which is NONE.
        return ExtFunc.parseInt(DbDao.getSysParam("faceType", "0"));
    }

    public static void setFaceType(int type) {
        // Out-of-range input is forced to NONE rather than rejected: 5 or -1 is stored as "0",
        // while 3 is stored as "3".
        if (type < 0 || type > 3) {
            type = 0;
        }
        DbDao.setSysParam("faceType", String.valueOf(type));
    }

    public static String getSoftDogId() {
        // Looks up a named mobile-payment parameter row; when no row exists, it returns a fixed
        // eight-character string instead of null. Otherwise the row is converted through
        // mapToSoftDogId.
        MobilePaymentParam param = DbDao.getMobilePaymentParam("SoftDogId");
        if (param == null) {
            return "00000000";
        }
        return param.mapToSoftDogId();
    }

    public static String getSoftDogSerial() {

        MobilePaymentParam param = DbDao.getMobilePaymentParam("SoftDogSerial");
        if (param == null) {
            return "00000000";
        }
        return param.mapToSoftDogId();
    }

    //机构号
    public static String getBranchNo() {
        return DbDao.getSysParam("branchNo");
    }

    //机构扩展号
    public static String getBranchNo1() {
        // Shortens the branch number by an amount that depends on the version. For branchNo
        // "00123456": versions 16/20/24/9/21/18/14/22 give "0012"; 15/13 give "00123"; 7/5/17/23
        // give "00". Any other version returns it whole.
        String result = DbDao.getSysParam("branchNo");
        // The default here is "15", so an unset version takes the drop-last-three path.
        String productVersion = DbDao.getSysParam("productVersion", "15");
        if (productVersion.equalsIgnoreCase("16")
                || productVersion.equalsIgnoreCase("20")
                || productVersion.equalsIgnoreCase("24")
                || productVersion.equalsIgnoreCase("9")
                || productVersion.equalsIgnoreCase("21")
                || productVersion.equalsIgnoreCase("18")
                || productVersion.equalsIgnoreCase("14")
                || productVersion.equalsIgnoreCase("22")) {
            // Without the length guard, substring would throw on numbers shorter than four; those
            // are returned whole.
            if (result.length() >= 4)
                result = result.substring(0, 4);
        }
        //e店通, 专卖
        else if (productVersion.equalsIgnoreCase("15")
                || productVersion.equalsIgnoreCase("13")) {
            if (result.length() > 3) {
                // Requires more than three characters, so a three-character number is kept as is
                // rather than cut to an empty string.
                result = result.substring(0, result.length() - 3);
            }
        } else if (productVersion.equals("7")
                || productVersion.equals("5")
                || productVersion.equalsIgnoreCase("17")
                || productVersion.equalsIgnoreCase("23")) {   //商云, 商锐
            // Numbers of one character are returned unchanged.
            if (result.length() >= 2) {
                result = result.substring(0, 2);
            }
        }

        return result;
    }

    //机构名称
    public static String getBranchName() {
        return DbDao.getSysParam("branchName");
    }

    public static String getPosID() {
        return DbDao.getSysParam("posID");
    }

    public static String getOperID() {
        // Falls back to a fixed operator id when none is stored; getOperName does the same with a
        // fixed name.
        return DbDao.getSysParam("operID", "1001");
    }

    public static String getOperName() {
        return DbDao.getSysParam("operName", "管理员");
    }

    public static String getWxPayShopId() {
        return DbDao.getSysParam("wx_pay_shopid");
    }

    public static String getWxSecretKey() {
        return DbDao.getSysParam("wx_SecretKey");
    }

    public static String getWxSecretOffset() {
        return DbDao.getSysParam("wx_SecretOffset");
    }

    public static boolean isHisenseHS210R(){
        // The brand is compared case-insensitively but the model exactly, so "hs210r" would not
        // match.
        return Build.BRAND.equalsIgnoreCase("Hisense") && Build.MODEL.equals("HS210R");
    }

    /**
     * 获取设备序列号
     */
    public static String getSerialNo() {
        String result = "";
        try {
            // String concatenation turns a null SERIAL into the text "null"; the try keeps a
            // failure reading the field from aborting the method.
            result += android.os.Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Serials shorter than 22 characters get branchNo and posID appended. Example: "ABC123"
        // with branch "0001" and pos "01" becomes "ABC123000101".
        if (TextUtils.isEmpty(result) || result.length() < 22) {
            result += getBranchNo() + getPosID();
        }
        // Caps the result at 32 characters, whether it comes from a long serial alone or from the
        // appended ids.
        if (result.length() > 32) {
            result = result.substring(0, 32);
        }
        return result;
    }

    //随机6位编号
    public static int random6Num() {
        // nextInt(900000) yields 0..899999; adding 100000 gives 100000..999999, so the result
        // always has six digits. A new Random is built on each call.
        return new Random().nextInt(900000) + 100000;
    }
    //随机5位编号
    public static int random5Num() {
        // Gives 10000..99999, always five digits.
        return new Random().nextInt(90000) + 10000;
    }
    public static int random4Num() {
        // Gives 1000..9999, always four digits.
        return new Random().nextInt(9000) + 1000;
    }

    //是否显示logo。参数Y显示，N或没有不显示
    public static boolean sylalinLogoDisplayEnable() {
        // Only "Y" (any case) shows the logo; unset reads as "N".
        return DbDao.getSysParam("SelfposLogoFlag", "N").equalsIgnoreCase("Y");
    }

    //获取参数，是否使用SPay的刷脸
    public static boolean useSPayForFace(){
        // False when the SXPF row is missing; otherwise compares that row's P4 field with "Y",
        // ignoring case.
        MobilePaymentParam param = DbDao.getMobilePaymentParam("SXPF");
        if(param!=null){
            return param.P4.equalsIgnoreCase("Y");
        }
        return false;
    }

    /**
     * Builds an untyped map for the given payment parameter. partnerId and merchantId both come
     * from kMCHPID, and the device number comes from getSerialNo. The remaining descriptive fields
     * are fixed empty strings or a zero coordinate.
     */
    public static Map mockInfo(AlipayParamV2 param) {
        Map result = new HashMap();
        result.put("partnerId", DbDao.getSysParam("kMCHPID"));
        result.put("merchantId", DbDao.getSysParam("kMCHPID"));
        result.put("appId", param.appid);
        result.put("deviceNum", getSerialNo());     //设备号，使用序列号
        result.put("storeCode", param.storeId);
        result.put("brandCode", "");                //品牌代码
        result.put("areaCode", "");                 //地区代码
        result.put("geo", "0.000000,0.000000");                    //地理位置
        result.put("wifiMac", "");                  //Wifimac
        result.put("wifiName", "");                 //WifiSSID
        result.put("deviceMac", "");                //设备MAC
        return result;
    }

    //是否使用本地轮播图
    public static boolean isLocalBanner() {
        // Both keys must agree: "bar" must be "0" (default "1") and SelfPosPicPlay must be "Y"
        // (default "N").
        return DbDao.getSysParam("bar", "1").equalsIgnoreCase("0")
                && DbDao.getSysParam("SelfPosPicPlay", "N").equalsIgnoreCase("Y");
    }

    // 获取本地轮播图路径
    public static List<String> getLocalBanners() {
        List<String> result = new ArrayList<>();
        // Reads keys SelfPosPic1 through SelfPosPic5, so the list holds at most five paths, kept
        // in key order.
        for (int i = 1; i < 6; i++) {
            String path = DbDao.getSysParam("SelfPosPic" + i, "");
            // Skips blank or whitespace-only entries, but kept paths are added untrimmed,
            // surrounding spaces included.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path.trim())) {
                continue;
            }
            result.add(path);
        }
        return result;
    }

    //是否可输入编号 true可输入
    public static boolean isCanInputSav() {
        // Only the exact value "1" blocks input; unset ("0") or any other value allows it.
        return (!DbDao.getSysParam("pos_key_input_sav", "0").equals("1"));
    }

    //是否可输入会员 true可输入
    public static boolean isCanInputVipNo() {
        return (!DbDao.getSysParam("pos_key_input_vip", "0").equals("1"));
    }

    public static boolean isZc() {
        // Pattern shared by the module checks below: the module's flag must be "Y" (the default)
        // and its main title non-empty. equalsIgnoreCase("") is true only for an empty string.
        return DbDao.getSysParam("SelfPosZCSelfPos", "Y").equalsIgnoreCase("Y")
                && !DbDao.getSysParam("SelfPosZCMainTitle", "").equalsIgnoreCase("");
    }

    public static boolean isXp() {
        return DbDao.getSysParam("SelfPosXPSelfPos", "Y").equalsIgnoreCase("Y")
                && !DbDao.getSysParam("SelfPosXPMainTitle", "").equalsIgnoreCase("");
    }

    public static boolean isIp() {
        return DbDao.getSysParam("SelfPosIPSelfPos", "Y").equalsIgnoreCase("Y")
                && !DbDao.getSysParam("SelfPosIPMainTitle", "").equalsIgnoreCase("");
    }

    public static boolean isVc() {
        return DbDao.getSysParam("SelfPosVCSelfPos", "Y").equalsIgnoreCase("Y")
                && !DbDao.getSysParam("SelfPosVCMainTitle", "").equalsIgnoreCase("");
    }

    public static boolean isJf() {
        return DbDao.getSysParam("SelfPosJFSelfPos", "Y").equalsIgnoreCase("Y")
                && !DbDao.getSysParam("SelfPosJFMainTitle", "").equalsIgnoreCase("");
    }

    /**
     * Same flag-and-title test, using the HQ keys.
     */
    public static boolean isJfHq() {
        return DbDao.getSysParam("SelfPosHQSelfPos", "Y").equalsIgnoreCase("Y")
                && !DbDao.getSysParam("SelfPosHQMainTitle", "").equalsIgnoreCase("");
    }

    public static boolean isVipLq() {
        return DbDao.getSysParam("SelfPosLQSelfPos", "Y").equalsIgnoreCase("Y")
                && !DbDao.getSysParam("SelfPosLQMainTitle", "").equalsIgnoreCase("");
    }

    public static boolean isYhq() {
        // The default is "15", which is listed, so an unset version returns true.
        String curVersion = DbDao.getSysParam("productVersion", "15");
        return curVersion.equals("9")
                || curVersion.equals("21")
                || curVersion.equals("14")
                || curVersion.equals("18")
                || curVersion.equals("15")
                || curVersion.equals("20")
                || curVersion.equals("24")
                || curVersion.equals("11")
                || curVersion.equals("16")
                || curVersion.equals("5")
                || curVersion.equals("13")
                || curVersion.equals("19")
                || curVersion.equals("10")
                || curVersion.equals("17")
                || curVersion.equals("23")
                || curVersion.equals("22");

    }

    //价格取整
    public static boolean isRoundPrice() {
        // The default "15" is not listed, so an unset version returns false; "73" is listed here,
        // unlike most version checks.
        String curVersion = DbDao.getSysParam("productVersion", "15");
        return curVersion.equals("20")
                || curVersion.equals("24")
                || curVersion.equals("17")
                || curVersion.equals("16")
                || curVersion.equals("14")
                || curVersion.equals("5")
                || curVersion.equals("73");
    }

    //注册会员
    public static boolean isRegisterVip() {
        // The key comes from the AccessKey constant; unset reads as "N".
        return DbDao.getSysParam(AccessKey.kSelfPosMobNewVip, "N").equalsIgnoreCase("Y");
    }

    //限额
    public static boolean isQuotaPay() {
        // The default is "20", the only accepted code, so an unset version counts as quota pay.
        String curVersion = DbDao.getSysParam("productVersion", "20");
        if (curVersion.equals("20")) {
            return true;
        }
        return false;
    }

    // 是否开启扫描商品信息播报
    public static boolean isOpenScanItemInfoVc() {
        // Only "1" enables the announcement; unset reads as "0".
        if (DbDao.getSysParam("selfPos_ScanVoice", "0").equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }

    /**
     * 热敏打印机
     */
    public static void setPrinter(int type) {
        // Stores the int as decimal text; getPrinter parses it back, with 0 when unset.
        DbDao.setSysParam("printer", String.valueOf(type));
    }

    public static int getPrinter() {
        return ExtFunc.parseInt(DbDao.getSysParam("printer", "0"));
    }

    public static int getUsbPrinterProductID() {
        // Parsed from text, and 0 when unset; the vendor id below follows the same rule.
        return ExtFunc.parseInt(DbDao.getSysParam("usbPrinterProductID", "0"));
    }

    public static void setUsbPrinterProductID(int usbPrinterProductID) {
        DbDao.setSysParam("usbPrinterProductID", String.valueOf(usbPrinterProductID));
    }

    public static int getUsbPrinterVendorID() {
        return ExtFunc.parseInt(DbDao.getSysParam("usbPrinterVendorID", "0"));
    }

    public static void setUsbPrinterVendorID(int usbPrinterVendorID) {
        DbDao.setSysParam("usbPrinterVendorID", String.valueOf(usbPrinterVendorID));
    }

    public static String getUsbPrinterType() {
        return DbDao.getSysParam("usbPrinterType", "");
    }

    public static void setUsbPrinterType(String usbPrinterType) {
        DbDao.setSysParam("usbPrinterType", usbPrinterType);
    }

    // 是否显示扫码支付对话框
    public static boolean isShowScanPay() {
        // Inverted key: the dialog shows only when Self_NoShowScanPay is "0"; unset reads as "1",
        // so it is hidden by default.
        return (DbDao.getSysParam("Self_NoShowScanPay", "1").equalsIgnoreCase("0"));
    }


    //是否显示购物袋提示对话框
    public static boolean isShowYsNotice() {
        // Shown only when the key is "1"; unset reads as "0".
        return (DbDao.getSysParam("Self_BagBuyTips", "0").equalsIgnoreCase("1"));
    }

    // 获取微信服务地址
    public static String getWxIp() {
        String shopId = DbDao.getSysParam("wx_pay_shopid");
        // 检测是否开启了wx测试
        if (DbDao.getSysParam("wx_pay_shopid_test").equals("1")) {
            // An explicit test URL, when non-blank, wins over the shop-id rules.
            if (!TextUtils.isEmpty(DbDao.getSysParam("wx_pay_shopid_test_url"))) {
                return DbDao.getSysParam("wx_pay_shopid_test_url");
            }
            // Shop ids starting with "5" and eight-character ids starting with "88" can never both
            // match, so the branch order differs from the production block without changing the
            // result.
            if (!TextUtils.isEmpty(shopId) && shopId.startsWith("5")) {
                return "https://test-store-api.example";
            } else if (!TextUtils.isEmpty(shopId) && (shopId.length() == 8 && shopId.startsWith("88"))) {
                return "https://test-mall.example/mall";
            } else {
                return "http://store.example";
            }
        } else {
            // A blank shop id, or one matching neither rule, falls to the final default host.
            if (!TextUtils.isEmpty(shopId) && (shopId.length() == 8 && shopId.startsWith("88"))) {
                return "https://mall.example/mall";
            } else if (!TextUtils.isEmpty(shopId) && shopId.startsWith("5")) {
                return "https://shop-api.example";
            } else {
                return "http://shop.example";
            }
        }
    }

    public static String getWType() {
        String shopId = DbDao.getSysParam("wx_pay_shopid");
        // Blank gives "12"; an id starting with "5" or "88" gives "1234", and here the "88" case
        // has no eight-character requirement, unlike getWxIp; anything else gives "12".
        return TextUtils.isEmpty(shopId) ? "12" :
                shopId.startsWith("5") || shopId.startsWith("88") ?
                        "1234" :
                        "12";
    }

    /**
     * 获取支付宝的ISV
     */
    public static String getIsvPid() {
        return DbDao.getSysParam("kISVPID", "YOUR_ISV_PID");
    }

    /**
     * 启用发票功能
     */
    public static boolean getInvoiceFun() {
        return (DbDao.getSysParam("use_Pub_InvoiceIF", "0").equalsIgnoreCase("1"));
    }

    /**
     * 是否选择电子发票
     */
    public static boolean IsEInvoice() {
        return (DbDao.getSysParam("IsEInvoice", "0").equalsIgnoreCase("1"));
    }

    /**
     * 启用旧发票功能
     */
    public static boolean IsTaxPosPrn() {
        return (DbDao.getSysParam("TaxPosPrn", "0").equalsIgnoreCase("1"));
    }

    /**
     * 是否在POS上打印发票
     */
    public static boolean getIsInvoicePrint() {
        // Both keys must be "1": the POS print switch and FuncValAdd_35.
        return (DbDao.getSysParam("Is_Invoice_Pos_Print", "0").equalsIgnoreCase("1")
                && DbDao.getSysParam("FuncValAdd_35", "0").equalsIgnoreCase("1"));
    }

    /**
     * 启用发票功能提示对话框
     */
    public static boolean getIsInvoiceTip() {
        return (DbDao.getSysParam("Is_Invoice_Tip_Msg", "0").equalsIgnoreCase("1"));
    }


    /**
     * 是否打印小票头部logo
     */
    public static boolean IsPrintTicketHeaderLogo() {
        return (DbDao.getSysParam("IsPrintTicketHeaderLogo", "0").equalsIgnoreCase("1"));
    }

    /**
     * 是否打印小票底部logo
     */
    public static boolean IsPrintTicketFooterLogo() {
        return (DbDao.getSysParam("IsPrintTicketFooterLogo", "0").equalsIgnoreCase("1"));
    }

    // 商云X的连接方式
    public static boolean isConnectType() {
        // The default "17" equals the tested code, so an unset version returns true.
        return DbDao.getSysParam("productVersion", "17")
                .equalsIgnoreCase("17");
    }

    public static boolean isNotShowInputVip() {
        // Unset reads as "", so only an explicit "1" returns true; isNotSelfPrintBill works the
        // same way.
        return (DbDao.getSysParam("isNotShowInputVip", "").equalsIgnoreCase("1"));
    }

    public static boolean isNotSelfPrintBill() {
        return (DbDao.getSysParam("isNotSelfPrintBill", "").equalsIgnoreCase("1"));
    }

    /**
     * The three modes that selfPosType returns for stored codes "2", "3" and everything else.
     */
    public enum SelfPosType {
        SELF_CHECKOUT,//自助结账
        LOGOUT_VERIFY,//自助核销
        SCREEN_MARKETING//大屏营销
    }


    public static void setCardReader(int cardReader) {
        DbDao.setSysParam("cardReader", String.valueOf(cardReader));
    }

    public static int getCardReader() {
        // Parsed from text, and 0 when unset.
        return ExtFunc.parseInt(DbDao.getSysParam("cardReader", "0"));
    }

    // 随机票号
    public static boolean isRandomBillNo() {
        return DbDao.getSysParam("random_flowno", "0").equalsIgnoreCase("1");
    }

    // 热敏单号增加子单号
    public static boolean isSelfPosSupDupSubNo(){
        return DbDao.getSysParam("SelfPosSupDupSubNo", "0").equalsIgnoreCase("1");
    }

    //检查库存
    public static boolean checkStock() {
        String productVersion = DbDao.getSysParam("productVersion", "5");
        // Needs both a version of 20, 16 or 21 and the negative-stock flag set to "1"; with the
        // default "5", an unset version returns false.
        return (TextUtils.equals(productVersion, "20")
                || TextUtils.equals(productVersion, "16")
                || TextUtils.equals(productVersion, "21"))
                && DbDao.getSysParam("pos_negative_stock_forbid", "0").equalsIgnoreCase("1");
    }

    //获取购物袋名称
    public static String getShopBagName() {
        String productVersion = DbDao.getSysParam("productVersion", "5");
        // Only versions 9 and 14 read a configurable bag name; all others get the fixed default
        // name.
        if (TextUtils.equals(productVersion, "9") || TextUtils.equals(productVersion, "14")) {
            return DbDao.getSysParam("SelfPosShopBagName", "购物袋");
        }
        return "购物袋";
    }


    public static boolean isShowPic() {
        String productVersion = DbDao.getSysParam("productVersion", "15");
        // Needs both a version of 9, 14 or 24 and SelfPosDispItemPic set to "1".
        return (productVersion.equalsIgnoreCase("9")
                || productVersion.equalsIgnoreCase("14")
                || productVersion.equalsIgnoreCase("24"))
                && TextUtils.equals(DbDao.getSysParam("SelfPosDispItemPic", "0"), "1");
    }


    /**
     * 第三方支付，是否传子单号
     */
    public static boolean pay_subno(){
       // "1" in any case enables passing the sub-number; unset reads as "0".
       return DbDao.getSysParam("wpos_apppay_subno", "0").equalsIgnoreCase("1");
    }

    /**
     * 判断该版本是否是商云智选版本
     */
    public static boolean isSyzx(){
        // The default "15" differs from "73", so an unset version returns false.
        return (DbDao.getSysParam("productVersion","15").equalsIgnoreCase("73"));
    }

    public static int getSelfMPayErrRequeryNum(){
        // Defaults to 10 when unset.
        return ExtFunc.parseInt(DbDao.getSysParam("SelfMPayErrRequeryNum", "10"));
    }

    //前缀
    public static String scancode_prefix(){
        // These scan-code parts read as empty strings when unset, meaning no prefix, separator or
        // suffix.
        return DbDao.getSysParam("SelfPos_scancode_prefix", "");
    }
    //分隔符
    public static String scancode_sep(){
        return DbDao.getSysParam("SelfPos_scancode_sep", "");
    }
    //后缀
    public static String scancode_suffix(){
        return DbDao.getSysParam("SelfPos_scancode_suffix", "");
    }

    /**
     * 获取支付版本号
     */
    public static String getPayVersion(){
        // A fixed constant, not read from storage.
        return "20160701";
    }

    public static boolean isThlKhh() {
        // Always false; no parameter is consulted.
        return false;
    }

    /**
     * 是否是特殊商家
     */
    public static boolean isSperCode(){
        String version = DbDao.getSysParam("productVersion", "17");
        // True only for version 20 or 24; with the default "17", unset returns false.
        return version.equalsIgnoreCase("20") || version.equalsIgnoreCase("24");
    }


    /****
     * 是否显示其他SHP类支付方式
     */
    public static boolean isShowOtherShpPayWay() {
        // True only for version 20; with the default "17", unset returns false.
        return DbDao.getSysParam("productVersion", "17").equalsIgnoreCase("20");
    }

    /***
     * 是否是SHP类支付方式
     */
    public static boolean isShpPayWay(String payway) {
        // Exact, case-sensitive match against five codes; TextUtils.equals returns false for null,
        // so a null payway is not a match.
        return TextUtils.equals(payway, "SHP")
                || TextUtils.equals(payway, "SHD")
                || TextUtils.equals(payway, "SHK")
                || TextUtils.equals(payway, "SHM")
                || TextUtils.equals(payway, "SHW");
    }

    /****
     * SHP类支付是否不参与赠送
     */
    public static boolean isShpPayNoGift() {
        // Only the exact text "1" enables it; unset reads as "".
        return TextUtils.equals("1", DbDao.getSysParam("pos_shp_pay_nogift", ""));
    }

    /****
     * 是否启用单张券
     */
    public static boolean sale_use_onecoupons(){
        // Needs both version 20 and sale_use_onecoupons set to "1".
        return TextUtils.equals(DbDao.getSysParam("productVersion", "17"), "20")
                && DbDao.getSysParam("sale_use_onecoupons", "0").equals("1");
    }

    /**
     * 防损措施(商旗10且为HS330R机型)
     */
    public static boolean isLossPreventionMeasures() {
        // Needs both version 20 and the device model exactly HS330R.
        return TextUtils.equals(DbDao.getSysParam("productVersion", "17"), "20") &&
                Build.MODEL.equals("HS330R");
    }

    /**
     * 是否开启防损措施
     */
    public static boolean isOpenLossPrevention() {
        // Uses exact "Y", so a lowercase "y" does not enable it; the three check flags below
        // follow the same rule.
        return TextUtils.equals(DbDao.getSysParam("isOpenLossPrevention", ""), "Y");
    }

    public static boolean isCheckWeight() {
        return TextUtils.equals(DbDao.getSysParam("isCheckWeight", ""), "Y");
    }

    public static boolean isCheckBuzzerCtrl() {
        return TextUtils.equals(DbDao.getSysParam("isCheckBuzzerCtrl", ""), "Y");
    }

    public static boolean isCheckNotWring() {
        return TextUtils.equals(DbDao.getSysParam("isCheckNotWring", ""), "Y");
    }

    public static String getLossPreventionType() {
        return DbDao.getSysParam("LossPreventionType", "");
    }

    public static void setLossPreventionType(String lossPreventionType) {
        DbDao.setSysParam("LossPreventionType", lossPreventionType);
    }

    public static double getDisVal() {
        // Defaults to 0.01 when unset; getNotDisVal uses the key NotLossPreventionDisVal with a
        // default of 0.05.
        String val = DbDao.getSysParam("LossPreventionDisVal", "0.01");
        return ExtFunc.parseDouble(val);
    }

    public static double getNotDisVal() {
        String val = DbDao.getSysParam("NotLossPreventionDisVal", "0.05");
        return ExtFunc.parseDouble(val);
    }

    public static boolean getOpenCSM() {
        // Only "1" enables it; unset reads as "".
        return DbDao.getSysParam("SelfPosOpenCSM", "").equalsIgnoreCase("1");
    }

}
