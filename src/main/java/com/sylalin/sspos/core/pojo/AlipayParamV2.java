/*
 * Holds Alipay connection settings loaded from the mobile payment parameter row keyed "ZFB2".
 * getInstance is the loader and caches nothing, so each call reads the database again.
 */
package com.sylalin.sspos.core.pojo;

import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.database.DbDao;

public class AlipayParamV2 {
    public String serverip = "pay.vendor.example";
    public String version = "";
    public String appid = "";
    public String storeId = "";
    public String privite_key_str = "";
    public String privite_key_str_p2 = "";
    public String alipay_publick_key_str = "";
    public String alipay_publick_key_str_p2 = "";


    /**
     * Returns null both when no row exists and when the lookup or mapping throws, so every caller
     * must null-check.
     */
    static public AlipayParamV2 getInstance() {
        try {
            MobilePaymentParam paymentParam = DbDao.getMobilePaymentParam("ZFB2");
            if(paymentParam!=null)
                return paymentParam.mapToAlipayParamV2();
            else
                return null;
        } catch (Exception ex) {
            // 异常 获取参数错误
            ex.printStackTrace();
            return null;
        }
    }

    public String alipay_dis_mode="";
}
