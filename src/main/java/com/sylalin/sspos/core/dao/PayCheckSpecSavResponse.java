package com.sylalin.sspos.core.dao;

// 使用特殊票券支付 返回数据的BEAN
public class PayCheckSpecSavResponse {
    /**
     * result is text, so 00 and 0 are different values.
     */
    public String result;//00,成功-01,失败
    public String message; //描述
    public String specsav_id;//券号
    public String card_id; //卡号
    public double pay_amt;//本次支付金额mRandInfo.specAmt  //非标准字段
    public double dec_amt; //本次支付金额 //标准字段
}
