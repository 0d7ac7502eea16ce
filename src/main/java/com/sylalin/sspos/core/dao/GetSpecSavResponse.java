/*
 * Holds one special stored-value coupon's balance, limits and payment figures. isSelect is the
 * only initialized field and starts false on a new instance.
 */
package com.sylalin.sspos.core.dao;

// 查询特殊票券的BEAN
public class GetSpecSavResponse {
    public String specsav_id;
    public String specsav_desc;//特殊充值券说明
    public double enable_amt;//当前可用余额
    public String check_cls;
    public String limit_type;
    public String same_limit_flag;
    public String card_id;
    public double dec_amt;//93充值优惠
    public double pay_amt;//93支付金额
    public String recharge_type_id;

    public boolean isSelect = false;//是否选中
}
