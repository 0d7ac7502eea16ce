/*
 * Holds payment settings (app ids, merchant ids, key, server ip) loaded from the database. Each
 * getInstance asks DbDao for the MobilePaymentParam stored under a key and converts it with
 * mapToWxPayParam. Both overloads return null when nothing is stored or any exception is thrown,
 * so callers must check for null.
 */
package com.sylalin.sspos.core.pojo;

import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.database.DbDao;

public class WxPayParam {
    public String wzf_appid;		// 公众账号ID
    public String wzf_mch_id;		// 商户号
    public String wzf_sub_mch_id;	// 子商户号
    public String wzf_paternerkey;	// 商户密钥
    public String wzf_wxpay_serverip;  // 服务器ip
    public String sub_appid;	// 子商户公众账号 ID

    public static  WxPayParam getInstance() {

        try {

            MobilePaymentParam mobilePaymentParam = DbDao.getMobilePaymentParam("WXZF");
            if (mobilePaymentParam != null) {
                return mobilePaymentParam.mapToWxPayParam();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param ztPay 为 true 时取自助收银的支付参数
     */
    public static  WxPayParam getInstance(boolean ztPay) {

        try {

            // A true argument selects the WXSelfPos key; false selects the same WXZF key that the
            // no-argument overload uses.
            MobilePaymentParam mobilePaymentParam = DbDao.getMobilePaymentParam(ztPay ? "WXSelfPos" : "WXZF");
            if (mobilePaymentParam != null) {
                return mobilePaymentParam.mapToWxPayParam();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


}
