/*
 * Maps a row of t_bd_payment_param, keyed by Code, whose generic slots P1 to P9 mean different
 * things depending on which mapper reads them. Each mapper copies chosen slots into a new typed
 * parameter object. mapToWxPayParam and both SylaLin mappers return null when a required slot is
 * empty, so their callers must check for null.
 */
package com.sylalin.sspos.core.dao;

import android.text.TextUtils;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.PrimaryKey;
import com.sylalin.sspos.core.annotation.Table;
import com.sylalin.sspos.core.pojo.AlipayParamV2;
import com.sylalin.sspos.core.pojo.SylaLinPayParam;
import com.sylalin.sspos.core.pojo.WxPayParam;

/**
 * 支付信息字段映射 慎重调整代码
 */
@Table("t_bd_payment_param")
public class MobilePaymentParam {
    @PrimaryKey()
    @Column()
    public String Code;
    @Column()
    public String P1;
    @Column()
    public String P2;
    @Column()
    public String P3;
    @Column()
    public String P4;
    @Column()
    public String P5;
    @Column()
    public String P6;
    @Column()
    public String P7;
    @Column()
    public String P8;
    @Column()
    public String P9;

    /**
     * Always returns an object, even when every slot is null. P2 to P8 fill the server, appid, two
     * key sets and storeId; P1 and P9 are not read.
     */
    public AlipayParamV2 mapToAlipayParamV2() {
        AlipayParamV2 alipayParamV2 = new AlipayParamV2();
        alipayParamV2.serverip = P2;
        alipayParamV2.appid = P3;
        alipayParamV2.privite_key_str = P4;
        alipayParamV2.alipay_publick_key_str = P5;
        alipayParamV2.storeId = P6;
        alipayParamV2.privite_key_str_p2 = P7;
        alipayParamV2.alipay_publick_key_str_p2 = P8;
        return alipayParamV2;
    }

    public WxPayParam mapToWxPayParam() {
        WxPayParam wxPayParam = new WxPayParam();
        wxPayParam.wzf_wxpay_serverip = P2;
        wxPayParam.wzf_appid = P3;
        wxPayParam.wzf_mch_id = P4;
        wxPayParam.wzf_sub_mch_id = P5;
        wxPayParam.wzf_paternerkey = P6;
        wxPayParam.sub_appid = P7;

        // Returns null when appid (P3) is empty, or when appid differs, ignoring case, from the
        // fixed literal and sub_mch_id (P5) is empty. Example: P3=abc with P5 empty gives null;
        // P3=abc with P5=123 gives an object.
        if (TextUtils.isEmpty(wxPayParam.wzf_appid) || (!wxPayParam.wzf_appid.equalsIgnoreCase("WX_APP_ID_PLACEHOLDER")
                && TextUtils.isEmpty(wxPayParam.wzf_sub_mch_id))) {
            return null;
        }
        return wxPayParam;
    }

    public SylaLinPayParam mapToSylaLinPayParam() {
        SylaLinPayParam sylaLinPayParam = new SylaLinPayParam();
        sylaLinPayParam.sisspay_branchno = P4;
        sylaLinPayParam.sisspay_sisspayapi = P2;
        sylaLinPayParam.sisspay_shopno = P3;

        // Only the shop number in P3 is required; an empty P2 or P4 still yields an object.
        if (TextUtils.isEmpty(sylaLinPayParam.sisspay_shopno)) {
            return null;
        }
        return sylaLinPayParam;
    }

    public SylaLinPayParam mapToSylaLinPayParamV2() {
        SylaLinPayParam sylaLinPayParam = new SylaLinPayParam();
        // P3 fills both siss_pay_id and sisspay_shopno, so the null check on siss_pay_id is really
        // a check on P3.
        sylaLinPayParam.siss_pay_id = P3;
        sylaLinPayParam.sub_appid = P7;
        sylaLinPayParam.sisspay_sisspayapi = P2;
        sylaLinPayParam.sisspay_shopno = P3;
        if (TextUtils.isEmpty(sylaLinPayParam.siss_pay_id)) {
            return null;
        }
        return sylaLinPayParam;
    }

    /**
     * Both soft-dog mappers read P1 and differ only in the fallback for null or empty: 00000000
     * here and an empty string in mapToSoftDogSerial.
     */
    public String mapToSoftDogId() {
        return TextUtils.isEmpty(P1) ? "00000000" : P1;
    }

    public String mapToSoftDogSerial() {
        return TextUtils.isEmpty(P1) ? "" : P1;
    }
}
