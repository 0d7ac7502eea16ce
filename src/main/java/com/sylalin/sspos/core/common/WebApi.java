/*
 * Holds the service paths and absolute hosts the POS calls, and builds full request URLs from the
 * serverIp system parameter read through DbDao. fullApi keeps the configured port, or uses 20100
 * when none is given. updateApi always switches to port 20000. Both keep an http or https scheme
 * from the setting, default to http, and put the target after a /pos/ segment via FORMAT. serverIp
 * is reread on every call, so a changed setting applies to the next URL built.
 */
package com.sylalin.sspos.core.common;

import com.sylalin.sspos.core.database.DbDao;

public class WebApi {
    /**
     * Unlike the other paths this field is not final, so code can reassign it at run time.
     */
    public static String kCheckUpdateServiceStatus = "call/Download/CheckUpdateServiceStatus";

    public static final String kGeneralQuery = "call/GeneralQuery/Request";
    public static final String kTicketCheck = "call/Acount/GiftInfoPayCheck/AcountSettleRequest";
    public static final String kCashierVerify = "call/Operator/Login";
    public static final String kCashierReportCommit = "call/CashierAccount/CashierRecHandle/CashierHandleRequest";
    public static final String kCashierReportQuery = "call/CashierAccount/CashierRecQuery/CashierRequest";    // 查询交班单据
    public static final String kVersionCheck = "call/DeviceCheck/CheckServerVersion";
    public static final String kDeviceCheck = "call/DeviceCheck/GetDeviceCheck";
    public static final String kDeviceDate = "call/DeviceCheck/GetDeviceDate";
    public static final String kMaxFlowNo = "call/GetFlowNo/GetMaxFlowNo";
    public static final String kGetPrintLogo = "GetPrintLogo";
    public static final String kGetShopLogo = "GetUserLogo";
    public static final String kGetItemClsPic = "GetItemClsPic";
    public static final String kGetWshopQRcode = "GetWshopQRcode";
    public static final String kCheckVersion = "call/Download/DownloadApkInfo";  //自更新地址
    public static final String URL_DownloadItemClass = "call/Download/DownloadItemClass";
    public static final String kCheckPasswordForSxposflag10 = "call/VipInfo/CheckPasswordForSxposflag10";
    public static final String kQuerySavPayForSxposflag10 = "call/VipInfo/QuerySavPayForSxposflag10";
    public static final String kQuerySavPayForLocalSxposflag10 = "call/VipInfo/QuerySavPayForLocal";
    public static final String kSavPayForSxposflag10 = "call/VipInfo/SavPayForSxposflag10";
    public static final String kGetTicketsForNewVip = "call/VipInfo/GetTicketsForNewVip/VipInfoRequest";
    public static final String kCheckUpPackage = "call/Download/CheckUpPackage/DownloadUpPackageRequest";
    public static final String kSettleAccount = "call/Acount/SettleRequest";
    public static final String kAccountQuery = "call/Acount/QueryRequest";
    public static final String kReceiptQuery = "call/Acount/FlowNoQueryRequest/AcountQueryRequest";
    public static final String kDownloadUpPackageRequest = "call/Download/DownloadUpPackage/DownloadUpPackageRequest";
    public static final String kUpdateSelfPosServerRequest = "call/DownLoad/UpdateSelfPosServer/UpdateSelfPosServerRequest";
    public static final String kLogUpload = "Upload/";
    public static final String SaasLogin = "call/SaasLogin";
    public static final String SaasRefresh = "call/SaasRefresh";
    public static final String GetVideoOrPic = "GetVideoOrPic";
    public static final String GetVideoOrPicList = "GetVideoOrPicList";
    public static final String initParamInvoice = "call/CInvoice/InitParamInvoice";
    public static final String TPInvoice = "call/TPInvoice/GetTaxParm/TPInvoices";
    public static final String GetOfflineCouponPay = "call/PayOperation/GetOfflineCouponInfo";
    public static final String useOfflineCouponPay = "call/PayOperation/OfflineCouponPay";
    public static final String returnOfflineCouponPay = "call/PayOperation/ReturnCoupon";
    /**
     * An absolute base, not a relative path. kUserActivityList and kOfflineAuthorization start
     * with a slash, so they join to it directly.
     */
    public static final String kIntegralDraw = "https://shopapi.posvendor.example";   //线上域名
    public static final String GetSpecSav = "call/Acount/GetSpecSav/AcountSettleRequest";
    public static final String PayCheckSpecSav = "call/Acount/PayCheckSpecSav/AcountSettleRequest";
    public static final String kRefreshSalePrice = "call/Acount/SelfQueryItemVipSaleInfo/AcountSettleRequest";
    public static final String kGetPromotionPrice = "call/ItemPrice/QueryRequest";
    public static final String kMemberRechargeRequest = "call/VipInfo/VipRechargeNew/MemberRechargeRequest";
    public static final String kMemberRechargeQuery = "call/VipInfo/QueryMemberRechargeAmt/MemberRechargeAmtRequest";

    public static final String kIntegralDrawTest = "https://teststoreapiv3.posvendor.example";  //测试域名
    public static final String kUserActivityList = "/marketing-campaign/lottery/offline/lottery/userActivityList";
    public static final String kOfflineAuthorization = "/marketing-campaign/lottery/offline/lottery/offlineAuthorization";

    /**
     * Ends with fileName=, so the file name is concatenated straight after it as the query value.
     */
    public static final String kGetApk = "/GetApk?fileName=";//版本更新
    public static final String kGetSylaLinApk = "/GetSylaLinApk?fileName=";//安装包下载
    public static final String kGetWxApk = "/GetWxApk?fileName=";//微信下载

    private static final String FORMAT = "%s/pos/%s";//http://192.168.250.200:20100/pos/GetTest

    public static String fullApi(String target) {
        String serverIp = DbDao.getSysParam("serverIp", "");
        String baseUrl = serverIp;
        if (!(serverIp.startsWith("http://") || serverIp.startsWith("https://"))) {
            baseUrl = "http://" + serverIp;
        }

        // the port check is made on the configured value, before the scheme is added
        if (serverIp.contains(":")) {
            //192.168.2.2:20100
            target = String.format(FORMAT, baseUrl, target);
        } else {
            //192.168.2.2
            target = String.format(FORMAT, baseUrl + ":20100", target);
        }

        return target;
    }

    public static String updateApi(String target) {
        String updateIp;

        String serverIp = DbDao.getSysParam("serverIp", "");
        String scheme = "";
        if (serverIp.startsWith("http://") || serverIp.startsWith("https://")) {
            scheme = serverIp.substring(0, serverIp.indexOf("://") + 3);
            serverIp = serverIp.substring(scheme.length());
        }
        // The text after the first colon is treated as the port and swapped for 20000.
        if (serverIp.contains(":")) {
            //192.168.2.2:20000
            updateIp = serverIp.replace(serverIp.split(":")[1], "20000");
        } else {
            updateIp = serverIp + ":20000";
        }

        // The scheme is added after the port is set, so the colon test above sees only host and
        // port.
        updateIp = scheme + updateIp;
        // Reached when no scheme was configured, because scheme is then empty; http is the
        // default.
        if (!(updateIp.startsWith("http://") || updateIp.startsWith("https://"))) {
            updateIp = "http://" + updateIp;
        }
        target = String.format(FORMAT, updateIp, target);
        return target;
    }
}
