/*
 * Holds device, store and merchant settings for a payment channel, loaded from a stored mobile
 * payment parameter row. getInstance reads the "SXSelfPos" row and falls back to "SXPF" when it is
 * missing. It then maps the row with one of two mappers chosen by GCFunc.useSPayForFace().
 */
package com.sylalin.sspos.core.pojo;

import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.MobilePaymentParam;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;

public class SylaLinPayParam {

    public String sisspay_sisspayapi;

    public String device_id;
    public String out_trade_no;
    public String store_id;
    public String siss_pay_id;
    public String rawdata;
    public String appid; //微信公众账号或开放平台APP的唯一标识
    public String mch_id; //商户号
    public String sub_appid; //小程序ID
    public String sub_mch_id; //子商户号
    public String sisspay_branchno;
    public String sisspay_shopno;
    public String store_name;
    public String wzf_spay_serverip;

    /**
     * Example: with no "SXSelfPos" row but an "SXPF" row, the second row is used. With neither,
     * null is returned after a DbLog entry, whichever mapper is selected.
     */
    static public SylaLinPayParam getInstance() {
        try {
            MobilePaymentParam paymentParam = DbDao.getMobilePaymentParam("SXSelfPos");
            if (paymentParam == null) {
                paymentParam = DbDao.getMobilePaymentParam("SXPF");
            }else {
                DbLog.writeLog("SylaLinPayParam_getInstance0", "", "DbDao.getMobilePaymentParam(SXSelfPos) == null");
            }
            // True selects mapToSylaLinPayParamV2 and false selects mapToSylaLinPayParam. Both
            // branches return null for a missing row.
            if(GCFunc.useSPayForFace()){
                if (paymentParam == null) {
                    // 异常 获取参数错误
                    DbLog.writeLog("SylaLinPayParam_getInstance1", "", "getInstance() == null");
                    return null;
                } else {
                    return paymentParam.mapToSylaLinPayParamV2();
                }
            }
            else if (paymentParam == null) {
                // 异常 获取参数错误
                DbLog.writeLog("SylaLinPayParam_getInstance2", "", "getInstance() == null");
                return null;
            } else {
                return paymentParam.mapToSylaLinPayParam();
            }
        } catch (Exception ex) {
            // Any exception during lookup or mapping is logged with its message and also yields
            // null, so callers cannot tell a failure from a missing row.
            DbLog.writeLog("SylaLinPayParam异常", "", ex.getMessage());
            // 异常 获取参数错误
            ex.printStackTrace();
            return null;
        }
    }
}
