/*
 * Holds an Alipay trade pay reply under the reply's own key names. Amounts are doubles, so an
 * absent amount reads 0.0, while absent strings stay null.
 */
package com.sylalin.sspos.core.pojo;

public class AlipayTradePayResponse {
    public String code;
    public String msg;
    public String sub_code;
    public String sub_msg;
    public String out_trade_no;
    public String trade_no;
    public String buyer_logon_id;
    public double buyer_pay_amount;
    public double receipt_amount;
    public double invoice_amount;

    public double point_amount; //积分

    public  double total_amount;//该笔订单的资金总额 推荐使用 total_amount

    public String gmt_payment; //付款时间

    public String buyer_user_id; // 买家支付宝账号对应的支付宝唯一用户号。以2088开头的纯16位数字。

    public String open_id;//	blankString	买家支付宝用户标识
}
